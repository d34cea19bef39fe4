package com.tf.cvcalc.doc.chart.rec;

/**
 * An error bar (BIFF8 SerAuxErrBar record, 0x105B).
 */
public class ErrorBarRecord extends ChartRecord {

    public static final int SID = 0x105B;

    public ErrorBarRecord(byte[] data) {
        // Body of 14 bytes, so the double from offset 4 to 11 always lies inside it.
        super(SID, data, 14);
    }

    /** The direction: 1 X plus, 2 X minus, 3 Y plus, 4 Y minus. */
    public byte getDirection() {
        // Bytes 0 to 2 are single-byte fields.
        return data[0];
    }

    /** The source of the size: 1 percentage, 2 fixed value, 3 standard deviation, 4 custom, 5 standard error. */
    public byte getType() {
        return data[1];
    }

    /** True if the bar has a T-shaped cap. */
    public boolean hasEndCap() {
        return data[2] != 0;
    }

    /** The size of a fixed, percentage or standard deviation bar. */
    public double getValue() {
        return f64(4);
    }
}
