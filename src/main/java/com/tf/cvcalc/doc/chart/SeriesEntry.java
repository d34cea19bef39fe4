package com.tf.cvcalc.doc.chart;

/**
 * A legend entry of a series that is formatted on its own (BIFF8 LegendException record with its
 * label block).
 */
public class SeriesEntry {

    /**
     * Fixed at construction; an entry whose format changes needs a new SeriesEntry.
     */
    private final LabelStyle labelStyle;

    /** @param labelStyle the entry's text format, or null if it has none of its own */
    public SeriesEntry(LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public LabelStyle getLabelStyle() {
        return labelStyle;
    }
}
