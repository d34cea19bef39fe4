package com.tf.cvcalc.base.util;

/**
 * Text helpers of the binary writers.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /** Whether the text needs 16-bit characters: a BIFF string stores Latin-1 in one byte. */
    public static boolean needsUnicode(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Only chars above 0xFF count. A null text throws NullPointerException.
            if (text.charAt(i) > 0xFF) {
                return true;
            }
        }
        return false;
    }
}
