package com.tf.cvcalc.doc.chart.rec;

/**
 * The tick marks and tick labels of an axis (BIFF8 Tick record, 0x101E).
 */
public class TickRecord extends ChartRecord {

    public static final int SID = 0x101E;

    public TickRecord(byte[] data) {
        // Only the first three bytes are read; a shorter body is padded to 30, so a 2-byte body
        // gives no tick labels.
        super(SID, data, 30);
    }

    /** The major tick marks: 0 none, 1 inside, 2 outside, 3 crossing the axis. */
    public byte getMajorTickMark() {
        return data[0];
    }

    /** The minor tick marks, coded as {@link #getMajorTickMark()}. */
    public byte getMinorTickMark() {
        return data[1];
    }

    /** The position of the tick labels: 0 none, 1 low, 2 high, 3 next to the axis. */
    public byte getLabelPosition() {
        return data[2];
    }
}
