package com.tf.cvcalc.doc.chart.rec.charttype;

import com.tf.cvcalc.doc.chart.rec.ChartRecord;

/**
 * The chart type of a pie-of-pie or bar-of-pie chart group (BIFF8 BopPop record, 0x1061): which
 * points go to the second plot and how large it is.
 */
public class CT_PieSer extends ChartRecord {

    public static final int SID = 0x1061;

    public CT_PieSer(byte[] data) {
        // The split value's double sits at offsets 12 to 19, inside the 22 bytes asked for.
        super(SID, data, 22);
    }

    /** The second plot: 1 a pie, 2 a bar. */
    public byte getOfPieType() {
        // A single byte, read straight from the data, unlike the shorts that follow it.
        return data[0];
    }

    /** True if the split is chosen automatically. */
    public boolean isAutoSplit() {
        // Any non-zero byte counts as true, not only 1.
        return data[1] != 0;
    }

    /** How the points are split: 0 by position, 1 by value, 2 by percentage, 3 custom. */
    public short getSplitType() {
        return s16(2);
    }

    /** The number of last points shown in the second plot (split by position). */
    public short getSplitPosition() {
        // This value, the percentage and the split value are read whatever the split type; only
        // the one matching getSplitType applies.
        return s16(4);
    }

    /** The percentage below which points go to the second plot (split by percentage). */
    public short getSplitPercent() {
        return s16(6);
    }

    /** The size of the second plot, in percent of the first. */
    public short getSecondPieSize() {
        return s16(8);
    }

    /** The gap between the two plots, in percent of the first plot's width. */
    public short getGapWidth() {
        return s16(10);
    }

    /** The value below which points go to the second plot (split by value). */
    public double getSplitValue() {
        return f64(12);
    }
}
