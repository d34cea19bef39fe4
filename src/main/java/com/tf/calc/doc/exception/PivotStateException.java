package com.tf.calc.doc.exception;

/**
 * A pivot cache whose source is not in a state it can be loaded from, for example a source range
 * whose sheet was never resolved.
 */
public class PivotStateException extends PivotException {

    /**
     * Thrown by PivotCache.setSource; the message has no code.
     */
    public PivotStateException(String message) {
        super(message);
    }
}
