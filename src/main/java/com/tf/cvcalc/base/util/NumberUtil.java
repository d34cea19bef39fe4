package com.tf.cvcalc.base.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Number helpers of the filters.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * The value rounded to the 15 significant digits a spreadsheet keeps, which drops the noise
     * of binary arithmetic (0.1 + 0.2 gives 0.3).
     */
    public static double normalize(double value) {
        // Zero, NaN and infinities come back as they are; BigDecimal cannot hold the last two.
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // new BigDecimal takes the exact binary value: 0.30000000000000004 rounds to
        // 0.300000000000000, which is 0.3.
        return new BigDecimal(value).round(new MathContext(15)).doubleValue();
    }
}
