package com.tf.cvcalc.doc.chart.rec;

/**
 * The data types and counts of a series (BIFF8 Series record, 0x1003).
 */
public class SeriesDataRecord extends ChartRecord {

    public static final int SID = 0x1003;

    public SeriesDataRecord(byte[] data) {
        // Offsets 0, 4 and 6 are read; offset 2 and the rest of the 12 bytes are not.
        super(SID, data, 12);
    }

    /** The type of the category data: 1 numeric, 3 text. */
    public short getDataType() {
        return s16(0);
    }

    /** The number of categories. */
    public short getGroupCount() {
        return s16(4);
    }

    /** The number of values, that is of data points. */
    public short getPointCount() {
        return s16(6);
    }
}
