package com.tf.cvcalc.doc.chart.rec.charttype;

import com.tf.cvcalc.doc.chart.rec.ChartRecord;

/**
 * The chart type of a column or bar chart group (BIFF8 Bar record, 0x1017).
 */
public class ChartTypeRecord extends ChartRecord {

    public static final int SID = 0x1017;

    public ChartTypeRecord(byte[] data) {
        // 6 bytes: overlap and gap as shorts, then the flag word at offset 4.
        super(SID, data, 6);
    }

    /** The overlap of the bars of a category, as stored (-100 to 100). */
    public short getOverlap() {
        return s16(0);
    }

    /** The gap between two categories, in percent of a bar's width. */
    public short getGapWidth() {
        return s16(2);
    }

    /** True for horizontal bars, false for vertical columns. */
    public boolean isHorizontal() {
        return bit(4, 1);
    }

    public boolean isStacked() {
        // Bit 2 of the flags; the percent flag is meant to be read together with it.
        return bit(4, 2);
    }

    /** True if the stacked values fill 100 percent. */
    public boolean isPercentStacked() {
        return bit(4, 4);
    }
}
