package com.tf.cvcalc.base.format;

/**
 * A value that a format cannot represent, such as a serial number out of the date range.
 */
public class FormatException extends Exception {

    /**
     * Carries a message only; no cause is chained.
     */
    public FormatException(String message) {
        super(message);
    }
}
