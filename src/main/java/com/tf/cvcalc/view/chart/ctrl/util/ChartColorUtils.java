package com.tf.cvcalc.view.chart.ctrl.util;

/**
 * The automatic colours of a chart's series and points, as palette indexes. The default palette
 * keeps eight chart fill colours at 24 to 31 and eight chart line colours at 32 to 39; the n-th
 * series (or point, when the group varies its colours by point) takes the n-th of the sixteen,
 * starting with the fill colours for a fill and with the line colours for a line.
 */
public final class ChartColorUtils {

    private static final int FILLS = 24, LINES = 32, COUNT = 8;

    private ChartColorUtils() {
    }

    /**
     * @param kind 0 for the colour of a fill, 1 for the colour of a line
     * @param series the index of the series
     * @param point the index of the point
     * @param varyByPoint true if the colour goes by the point instead of the series
     */
    public static byte getColorIndex(byte kind, int series, int point, boolean varyByPoint) {
        // The colour cycles every sixteen entries. A fill for series 19 gives n = 3, so 27. A fill
        // for series 11 gives n = 11, so 32 + 3 = 35. A line for series 11 gives 24 + 3 = 27.
        int n = Math.abs(varyByPoint ? point : series) % (2 * COUNT);
        int first = kind == 0 ? FILLS : LINES;
        int second = kind == 0 ? LINES : FILLS;
        // The result is always within 24 to 39, so the cast to byte keeps the value.
        return (byte) (n < COUNT ? first + n : second + n - COUNT);
    }
}
