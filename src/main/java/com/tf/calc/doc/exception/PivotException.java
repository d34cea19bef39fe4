package com.tf.calc.doc.exception;

/**
 * A pivot cache or pivot table that cannot be read or built.
 */
public class PivotException extends Exception {

    /**
     * @param message what went wrong
     * @param code the error code, appended to the message in brackets
     */
    public PivotException(String message, byte code) {
        // For example, "Bad record" with code 5 gives "Bad record [5]"; a code above 0x7F prints
        // negative because byte is signed.
        super(message + " [" + code + "]");
    }

    protected PivotException(String message) {
        super(message);
    }
}
