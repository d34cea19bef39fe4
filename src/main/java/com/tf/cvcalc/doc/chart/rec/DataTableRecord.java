package com.tf.cvcalc.doc.chart.rec;

/**
 * The options of the data table of a chart (BIFF8 Dat record, 0x1063).
 */
public class DataTableRecord extends ChartRecord {

    public static final int SID = 0x1063;

    public DataTableRecord(byte[] data) {
        // The flags are the first 16-bit field; bits 1, 2, 4 and 8 are tested one each.
        super(SID, data, 2);
    }

    public boolean showsHorizontalBorder() {
        return bit(0, 1);
    }

    public boolean showsVerticalBorder() {
        return bit(0, 2);
    }

    public boolean showsOutline() {
        return bit(0, 4);
    }

    /** True if the legend keys of the series are shown. */
    public boolean showsKeys() {
        return bit(0, 8);
    }
}
