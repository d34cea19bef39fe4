package com.tf.cvcalc.doc.chart.rec;

/**
 * The scale of a value axis (BIFF8 ValueRange record, 0x101F).
 */
public class ValueRangeRecord extends ChartRecord {

    public static final int SID = 0x101F;

    public ValueRangeRecord(byte[] data) {
        // Offsets 0 to 31 hold the four doubles and offset 40 the flags, so 42 bytes covers every
        // field read here.
        super(SID, data, 42);
    }

    public double getMin() {
        return f64(0);
    }

    public double getMax() {
        return f64(8);
    }

    public double getMajorUnit() {
        return f64(16);
    }

    public double getMinorUnit() {
        return f64(24);
    }

    public boolean isAutoMin() {
        // The four automatic flags are bits 0x01 to 0x08 of offset 40; when one is set, the
        // matching stored value is not the one used.
        return bit(40, 0x01);
    }

    public boolean isAutoMax() {
        return bit(40, 0x02);
    }

    public boolean isAutoMajorUnit() {
        return bit(40, 0x04);
    }

    public boolean isAutoMinorUnit() {
        return bit(40, 0x08);
    }

    /** True if the values run from the maximum to the minimum. */
    public boolean isReversed() {
        return bit(40, 0x40);
    }

    /** True if the other axis crosses this one at its maximum. */
    public boolean isCrossesAtMax() {
        return bit(40, 0x80);
    }
}
