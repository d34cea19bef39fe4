package com.tf.cvcalc.doc.chart.rec;

/**
 * The data marker of a line, scatter or radar series or point (BIFF8 MarkerFormat record,
 * 0x1009).
 */
public class MarkerRecord extends ChartRecord {

    public static final int SID = 0x1009;

    public MarkerRecord(byte[] data) {
        super(SID, data, 20);
    }

    /**
     * The marker type: 0 none, 1 square, 2 diamond, 3 triangle, 4 X, 5 star, 6 dow-jones (short
     * bar), 7 standard deviation (long bar), 8 circle, 9 plus.
     */
    public short getMarkerType() {
        return s16(8);
    }

    /** True if the marker takes the automatic type and colours (the fAuto flag). */
    public boolean isHidden() {
        // Only bit 1 of the flags at offset 10 is tested.
        return bit(10, 1);
    }

    /** The palette index of the marker border colour. */
    public short getForegroundColor() {
        return s16(12);
    }

    /** The palette index of the marker fill colour. */
    public short getBackgroundColor() {
        return s16(14);
    }

    /** The marker size in twips. */
    public int getSize() {
        // Twenty twips make a point, so 100 means a 5-point marker.
        return s32(16);
    }
}
