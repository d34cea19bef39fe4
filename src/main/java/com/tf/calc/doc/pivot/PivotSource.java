package com.tf.calc.doc.pivot;

/**
 * Where the data of a pivot cache comes from (the SXVS source type): a worksheet range (1), an
 * external data source (2), several consolidated ranges (4) or a scenario table (16).
 */
public abstract class PivotSource {

    /**
     * Each value is a single bit; no constant stands for 3 or 8.
     */
    public static final int WORKSHEET = 1;
    public static final int EXTERNAL = 2;
    public static final int CONSOLIDATION = 4;
    public static final int SCENARIO = 16;

    public abstract int getType();
}
