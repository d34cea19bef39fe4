package com.tf.cvcalc.doc.chart.rec.charttype;

import com.tf.cvcalc.doc.chart.rec.ChartRecord;

/**
 * The chart type of a pie or doughnut chart group (BIFF8 Pie record, 0x1019).
 */
public class PieFormat extends ChartRecord {

    public static final int SID = 0x1019;

    public PieFormat(byte[] data) {
        // 6 bytes, of which the two shorts at offsets 0 and 2 are read.
        super(SID, data, 6);
    }

    /** The angle of the first slice, clockwise from the top, 0 to 360 degrees. */
    public short getFirstSliceAngle() {
        return s16(0);
    }

    /** The size of the hole of a doughnut, in percent of the diameter; 0 for a pie. */
    public short getHoleSize() {
        // A pie chart reads 0 here, so a non-zero value marks a doughnut.
        return s16(2);
    }
}
