package com.tf.cvcalc.base.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number rounded, half up, to a number of decimal places.
 */
public class DecimalNumber {

    private final BigDecimal value;

    public DecimalNumber(double value, int decimals) {
        // valueOf goes through the double's shortest decimal text, so 2.675 rounds to 2.68.
        // Negative decimals count as 0.
        this.value = BigDecimal.valueOf(value).setScale(Math.max(0, decimals), RoundingMode.HALF_UP);
    }

    public double doubleValue() {
        return value.doubleValue();
    }
}
