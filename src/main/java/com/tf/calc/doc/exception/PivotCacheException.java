package com.tf.calc.doc.exception;

/**
 * A pivot cache that cannot be made, for example because it has no source.
 */
public class PivotCacheException extends PivotException {

    /**
     * Thrown by the PivotCache constructor when the source is null; the message has no code.
     */
    public PivotCacheException(String message) {
        super(message);
    }
}
