package com.tf.cvcalc.base.util;

import java.math.BigDecimal;

/**
 * Writes numbers as the XML of the file formats wants them: plain decimal digits, no exponent,
 * no trailing zeros.
 */
public final class DoubleFormatter {

    private DoubleFormatter() {
    }

    public static String format(double value) {
        // valueOf starts from Double.toString's shortest digits, so 0.1 gives "0.1" and 1E3 gives
        // "1000". NaN and infinities throw NumberFormatException.
        String text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }
}
