package com.tf.cvcalc.doc.formula;

/**
 * Formula text or tokens that cannot be read.
 */
public class FormulaException extends Exception {

    public FormulaException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the parser's own exception stays reachable after wrapping.
     */
    public FormulaException(String message, Throwable cause) {
        super(message, cause);
    }
}
