package com.tf.cvcalc.doc.chart;

import org.apache.poi.util.LittleEndian;

/**
 * The reference of a format to its data point (BIFF8 DataFormat record, 0x1006): the point, the
 * series and the series' plot order, and the data label the format shows, if any.
 */
public class PointFormat {

    /**
     * The point index BIFF8 writes for a format that applies to every point of the series.
     */
    private static final int ALL_POINTS = 0xFFFF;

    private final int index;
    private final int order;
    private DataLabelInfo dataLabel;

    public PointFormat(byte[] data) {
        // Unsigned read: 0xFFFF becomes -1, and every other index is kept as is, so 3 stays 3.
        int xi = LittleEndian.getUShort(data, 0);
        index = xi == ALL_POINTS ? -1 : xi;
        // Offset 4 is the plot order; bytes 2 and 3 are not read.
        order = LittleEndian.getUShort(data, 4);
    }

    /** The index of the point, or -1 for a format of all points of the series. */
    public int getIndex() {
        return index;
    }

    /** The plot order of the series. */
    public int getOrder() {
        return order;
    }

    /** The data label the format shows, or null. */
    public DataLabelInfo getDataLabel() {
        return dataLabel;
    }

    public void setDataLabel(DataLabelInfo dataLabel) {
        this.dataLabel = dataLabel;
    }
}
