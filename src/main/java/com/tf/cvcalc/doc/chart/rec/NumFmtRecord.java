package com.tf.cvcalc.doc.chart.rec;

/**
 * The number format of an axis or a data label (BIFF8 IFmtRecord, 0x104E).
 */
public class NumFmtRecord extends ChartRecord {

    public static final int SID = 0x104E;

    public NumFmtRecord(byte[] data) {
        // The whole 2-byte body is the format index.
        super(SID, data, 2);
    }

    /** The index of the number format in the workbook's format table. */
    public short getFormatIndex() {
        return s16(0);
    }
}
