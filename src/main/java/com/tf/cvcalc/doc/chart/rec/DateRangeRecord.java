package com.tf.cvcalc.doc.chart.rec;

/**
 * The date scale of a category axis (BIFF8 AxcExt record, 0x1062).
 */
public class DateRangeRecord extends ChartRecord {

    public static final int SID = 0x1062;

    public DateRangeRecord(byte[] data) {
        super(SID, data, 18);
    }

    /** True if the categories are dates shown on a time scale. */
    public boolean isDateAxis() {
        // Bit 0x10 of the flags at offset 16, the last field of the 18-byte body.
        return bit(16, 0x10);
    }
}
