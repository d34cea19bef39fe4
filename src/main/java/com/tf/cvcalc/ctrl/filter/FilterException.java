package com.tf.cvcalc.ctrl.filter;

import java.io.IOException;

/**
 * A filter failed; the code tells why (2 no input, 3 no output or a failed write, 7 an I/O
 * error while writing, 12 an earlier file version).
 */
public class FilterException extends IOException {

    private final int errorCode;

    public FilterException(int errorCode) {
        // The default message carries the code, e.g. code 3 gives "filter error 3".
        this(errorCode, "filter error " + errorCode);
    }

    public FilterException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
