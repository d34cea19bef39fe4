package com.tf.calc.doc.pivot;

/**
 * The source of a pivot cache made from a scenario summary, which names no range.
 */
public class EmptyPivotSource extends PivotSource {

    /**
     * Carries no reference, so callers know the source only by SCENARIO.
     */
    public int getType() {
        return SCENARIO;
    }
}
