package com.tf.cvcalc.view.chart.ctrl;

/**
 * The data markers of a chart.
 */
public final class MarkerStyles {

    /**
     * The marker types that series with automatic markers take in turn, by the MarkerFormat
     * codes: diamond, square, triangle, X, star, circle, plus, dow-jones, standard deviation.
     */
    public static final byte[] DEFAULT_MARKER_TYPES = {2, 1, 3, 4, 5, 8, 9, 6, 7};

    /**
     * Holds constants only and is not instantiated.
     */
    private MarkerStyles() {
    }
}
