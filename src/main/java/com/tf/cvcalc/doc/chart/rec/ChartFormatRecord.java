package com.tf.cvcalc.doc.chart.rec;

/**
 * The options of a chart group (BIFF8 ChartFormat record, 0x1014).
 */
public class ChartFormatRecord extends ChartRecord {

    public static final int SID = 0x1014;

    public ChartFormatRecord(byte[] data) {
        super(SID, data, 20);
    }

    /** True if each data point of a single-series group takes its own colour (vary colours). */
    public boolean isDefaultStyle() {
        // Bit 1 of the 16-bit flags at offset 16; a short body is padded, so the flag then reads
        // false.
        return bit(16, 1);
    }
}
