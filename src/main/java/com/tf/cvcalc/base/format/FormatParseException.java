package com.tf.cvcalc.base.format;

/**
 * A number format code that cannot be parsed.
 */
public class FormatParseException extends FormatException {

    /**
     * A subclass, so a catch of FormatException also catches parse failures.
     */
    public FormatParseException(String message) {
        super(message);
    }
}
