package com.tf.cvcalc.base.formula;

/**
 * The error values of cells and formulas, by their BIFF codes.
 */
public final class ErrorCodes {

    public static final byte NULL = 0x00;
    public static final byte DIV0 = 0x07;
    public static final byte VALUE = 0x0F;
    public static final byte REF = 0x17;
    public static final byte NAME = 0x1D;
    public static final byte NUM = 0x24;
    public static final byte NA = 0x2A;

    /**
     * Parallel to TEXTS by index; the two orders must stay in step.
     */
    private static final byte[] CODES = {NULL, DIV0, VALUE, REF, NAME, NUM, NA};
    private static final String[] TEXTS = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};

    private ErrorCodes() {
    }

    /** The text of an error code, or null for an unknown code. */
    public static String toText(int code) {
        for (int i = 0; i < CODES.length; i++) {
            // Each byte widens to int unchanged, and all codes are below 0x80, so a negative code
            // never matches.
            if (CODES[i] == code) {
                return TEXTS[i];
            }
        }
        return null;
    }

    /** The code of an error text as a cell or formula result holds it; #REF! for unknown text. */
    public static byte fromName(String text) {
        int code = toCode(text);
        // Unknown text becomes #REF!, where toCode gives -1.
        return code < 0 ? REF : (byte) code;
    }

    /** The code of an error text, or -1 if the text is no error. */
    public static int toCode(String text) {
        for (int i = 0; i < TEXTS.length; i++) {
            // Case-insensitive, so "#n/a" matches; a null text matches nothing and gives -1.
            if (TEXTS[i].equalsIgnoreCase(text)) {
                return CODES[i];
            }
        }
        return -1;
    }
}
