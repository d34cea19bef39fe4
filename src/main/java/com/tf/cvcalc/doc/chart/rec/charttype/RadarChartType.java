package com.tf.cvcalc.doc.chart.rec.charttype;

import com.tf.cvcalc.doc.chart.rec.ChartRecord;

/**
 * The chart type of a radar chart group (BIFF8 Radar record, 0x103E).
 */
public class RadarChartType extends ChartRecord {

    public static final int SID = 0x103E;

    public RadarChartType(byte[] data) {
        // 4 bytes; only bit 1 of the flags at offset 0 is read.
        super(SID, data, 4);
    }

    /** True if the category labels are shown. */
    public boolean hasAxisLabels() {
        return bit(0, 1);
    }
}
