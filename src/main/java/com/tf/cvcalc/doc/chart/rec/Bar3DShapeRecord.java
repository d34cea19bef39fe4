package com.tf.cvcalc.doc.chart.rec;

/**
 * The shape of the bars of a 3-D column or bar chart (BIFF8 Chart3DBarShape record, 0x105F).
 */
public class Bar3DShapeRecord extends ChartRecord {

    public static final int SID = 0x105F;

    public Bar3DShapeRecord(byte[] data) {
        super(SID, data, 2);
    }

    /** The taper: 0 none (box, cylinder), 1 to a point (pyramid, cone), 2 to the maximum. */
    public byte getShapeType() {
        // Byte 1 is the taper and byte 0 the base, so a cone is taper 1 with byte 0 equal to 1.
        return data[1];
    }

    /** True for a round base (cylinder, cone), false for a rectangular one. */
    public boolean isAlternate() {
        return data[0] == 1;
    }
}
