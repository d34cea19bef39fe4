package com.tf.cvcalc.base.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * A number format of the workbook.
 */
public class NumberFormat {

    /** The widest text the General format shows in a cell, in characters. */
    private static final int GENERAL_WIDTH = 11;

    /**
     * Formats a number as the General format does.
     * @param fitWidth true to show it as a cell does, in at most 11 characters, rounding or
     *        switching to scientific notation as needed; false to keep every digit
     */
    public static String formatGeneral(double value, boolean fitWidth) {
        if (value == 0) {
            return "0";
        }
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "#NUM!";
        }
        double abs = Math.abs(value);
        String sign = value < 0 ? "-" : "";
        if (!fitWidth) {
            if (abs >= 1e-10 && abs < 1e21) {
                return sign + BigDecimal.valueOf(abs).stripTrailingZeros().toPlainString();
            }
            return sign + scientific(abs, 16);
        }
        if (abs >= 1e11 || abs < 1e-5) {
            return sign + scientific(abs, 5);
        }
        int intDigits = abs < 1 ? 1 : (int) Math.floor(Math.log10(abs)) + 1;
        int decimals = Math.max(0, GENERAL_WIDTH - 1 - intDigits);
        BigDecimal rounded = BigDecimal.valueOf(abs).setScale(decimals, RoundingMode.HALF_UP);
        if (rounded.signum() == 0) {
            return "0";
        }
        return sign + rounded.stripTrailingZeros().toPlainString();
    }

    /** Scientific notation with at most the given decimals, as 1.23457E+11. */
    private static String scientific(double abs, int decimals) {
        String s = String.format(Locale.ROOT, "%." + decimals + "E", abs);
        int e = s.indexOf('E');
        String mantissa = s.substring(0, e);
        if (mantissa.indexOf('.') >= 0) {
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }
        return mantissa + s.substring(e);
    }
}
