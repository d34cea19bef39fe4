package com.tf.cvcalc.doc.chart.rec;

import java.util.Arrays;

/**
 * The custom split of a bar-of-pie or pie-of-pie chart (BIFF8 BopPopCustom record, 0x1067): one
 * bit per point, set for the points shown in the second plot.
 */
public class PieSplitRecord extends ChartRecord {

    public static final int SID = 0x1067;

    public PieSplitRecord(byte[] data) {
        // Only the count is required; a body of 2 bytes gives an empty bit array.
        super(SID, data, 2);
    }

    /** The number of points the bits describe. */
    public short getPointCount() {
        return s16(0);
    }

    /** The bits, after the point count. */
    public byte[] getBits() {
        // A copy, so changes to it do not reach the record.
        return Arrays.copyOfRange(data, 2, data.length);
    }
}
