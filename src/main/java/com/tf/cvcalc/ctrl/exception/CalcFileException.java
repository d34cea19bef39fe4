package com.tf.cvcalc.ctrl.exception;

/**
 * A fault of the document being loaded that the caller must see as it is, not as a failed read
 * of the file.
 */
public class CalcFileException extends RuntimeException {

    /**
     * Unchecked, so it passes through handlers that catch IOException unchanged.
     */
    public CalcFileException(String message) {
        super(message);
    }
}
