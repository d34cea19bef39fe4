package com.tf.cvcalc.base.util;

/**
 * Converts the model's lengths, which are twips (1/20 point, 1/1440 inch), to and from points,
 * inches and screen pixels (96 per inch, 15 twips each). Sheet positions computed for the
 * screen at 100 % zoom are in pixels.
 */
public final class UnitConverter {

    public static final int TWIPS_PER_POINT = 20;
    public static final int TWIPS_PER_INCH = 1440;
    public static final int TWIPS_PER_PIXEL = 15;

    private UnitConverter() {
    }

    /** Twips to points. */
    public static double toPoints(int twips) {
        // The double cast keeps fractions: 250 twips is 12.5 points.
        return twips / (double) TWIPS_PER_POINT;
    }

    /** Twips to inches. */
    public static double toInches(double twips) {
        return twips / TWIPS_PER_INCH;
    }

    /** Twips to whole pixels. */
    public static int toPixels(int twips) {
        // Rounds half up. 22 twips is 1.47 pixels, giving 1; 23 twips is 1.53, giving 2.
        return Math.round(twips / (float) TWIPS_PER_PIXEL);
    }

    /** Pixels to whole twips. */
    public static int round(float pixels) {
        return Math.round(pixels * TWIPS_PER_PIXEL);
    }

    /** Pixels to twips. */
    public static float convert(float pixels) {
        return pixels * TWIPS_PER_PIXEL;
    }

    /** Pixels to twips, or to points when {@code twips} is false. */
    public static float convert(float pixels, boolean twips) {
        // Points path: 10 pixels * 15 / 20 = 7.5 points, which is 0.75 points per pixel.
        return twips ? convert(pixels) : pixels * TWIPS_PER_PIXEL / TWIPS_PER_POINT;
    }

    /** A column width in pixels to twips. */
    public static int toWidthUnits(int pixels) {
        // Exact, with no rounding: 64 pixels is 960 twips. Very large pixel counts overflow int.
        return pixels * TWIPS_PER_PIXEL;
    }
}
