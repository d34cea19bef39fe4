package com.tf.cvcalc.doc.chart.rec;

/**
 * The place of the legend (BIFF8 Legend record, 0x1015).
 */
public class LegendRecord extends ChartRecord {

    public static final int SID = 0x1015;

    public LegendRecord(byte[] data) {
        super(SID, data, 20);
    }

    /** The left edge, in 1/4000 of the chart area. */
    public int getX() {
        // A value of 2000 puts the edge at half the chart width.
        return s32(0);
    }

    /** The top edge, in 1/4000 of the chart area. */
    public int getY() {
        return s32(4);
    }

    /** Where the legend is docked: 0 bottom, 1 corner, 2 top, 3 right, 4 left, 7 not docked. */
    public short getPositionType() {
        // Only the low byte at offset 16 is read.
        return (short) u8(16);
    }
}
