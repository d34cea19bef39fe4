package com.tf.cvcalc.base.formula;

/**
 * The texts of the error values, as they appear in cells and formula results.
 */
public final class ErrorNames {

    private ErrorNames() {
    }

    /**
     * Each text comes from ErrorCodes, so the two classes cannot disagree.
     */
    public static String nullError() {
        return ErrorCodes.toText(ErrorCodes.NULL);
    }

    public static String divZeroError() {
        return ErrorCodes.toText(ErrorCodes.DIV0);
    }

    public static String valueError() {
        return ErrorCodes.toText(ErrorCodes.VALUE);
    }

    public static String nameError() {
        return ErrorCodes.toText(ErrorCodes.NAME);
    }

    public static String numError() {
        return ErrorCodes.toText(ErrorCodes.NUM);
    }

    public static String naError() {
        return ErrorCodes.toText(ErrorCodes.NA);
    }
}
