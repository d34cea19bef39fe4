package com.tf.cvcalc.ctrl.filter.xlsx.exception;

/**
 * A part of an XLSX package could not be read: it is missing, is no well-formed XML, or says
 * something the reader cannot take.
 */
public class XlsxReadException extends Exception {

    public XlsxReadException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure as the cause, so its stack trace survives.
     */
    public XlsxReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
