package com.tf.cvcalc.doc.chart.rec;

/**
 * The line, bubble and shadow options of a series or point (BIFF8 SerFmt record, 0x105D).
 */
public class BubbleRecord extends ChartRecord {

    public static final int SID = 0x105D;

    public BubbleRecord(byte[] data) {
        super(SID, data, 2);
    }

    /** True if the line of the series is smoothed. */
    public boolean isEnabled() {
        // Bits 1, 2 and 4 of the flags at offset 0; each getter tests one, so they combine freely.
        return bit(0, 1);
    }

    /** True if the bubbles have a 3-D effect. */
    public boolean is3D() {
        return bit(0, 2);
    }

    /** True if the data points cast a shadow. */
    public boolean hasShadow() {
        return bit(0, 4);
    }
}
