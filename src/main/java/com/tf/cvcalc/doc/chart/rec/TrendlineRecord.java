package com.tf.cvcalc.doc.chart.rec;

/**
 * A trendline (BIFF8 SerAuxTrend record, 0x104B).
 */
public class TrendlineRecord extends ChartRecord {

    public static final int SID = 0x104B;

    public TrendlineRecord(byte[] data) {
        // Body of 28 bytes, so the double at offset 20 ends at the last byte.
        super(SID, data, 28);
    }

    /**
     * The regression: 0 polynomial (linear with order 1), 1 exponential, 2 logarithmic,
     * 3 power, 4 moving average.
     */
    public byte getType() {
        return data[0];
    }

    /** The order of a polynomial or the period of a moving average. */
    public byte getOrder() {
        return data[1];
    }

    /** True if the equation is shown. */
    public boolean isDispEq() {
        // Bytes 10 and 11 are one-byte flags; any nonzero value counts as true.
        return data[10] != 0;
    }

    /** True if the R-squared value is shown. */
    public boolean isDispRSquared() {
        return data[11] != 0;
    }

    /** The periods the line goes forward. */
    public double getForward() {
        return f64(12);
    }

    /** The periods the line goes backward. */
    public double getBackward() {
        return f64(20);
    }
}
