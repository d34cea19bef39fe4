package com.tf.cvcalc.doc.chart.rec.charttype;

import com.tf.cvcalc.doc.chart.rec.ChartRecord;

/**
 * The chart type of a line or area chart group (BIFF8 Line record, 0x1018, or Area record,
 * 0x101A): whether the series are stacked.
 */
public class StackedTypeRecord extends ChartRecord {

    public static final int LINE = 0x1018, AREA = 0x101A;

    /** @param sid {@link #LINE} or {@link #AREA} */
    public StackedTypeRecord(int sid, byte[] data) {
        // Line and area records share one two-byte flag layout, so the caller passes the id; it is
        // not checked against LINE or AREA.
        super(sid, data, 2);
    }

    public boolean isStacked() {
        return bit(0, 1);
    }

    /** True if the stacked values fill 100 percent. */
    public boolean isPercentStacked() {
        // Bit 2 of the flags, read as a refinement of the stacked flag.
        return bit(0, 2);
    }
}
