package com.tf.cvcalc.ctrl.filter;

/**
 * Text helpers of the record parsers.
 */
public final class Parser {

    private Parser() {
    }

    /** The two hexadecimal digits of a byte value, as a record's raw bytes are shown. */
    public static String byteToString(int value) {
        // The mask makes negative values print as two digits: -1 gives "FF".
        return String.format("%02X", value & 0xFF);
    }
}
