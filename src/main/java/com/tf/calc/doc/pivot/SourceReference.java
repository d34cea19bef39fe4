package com.tf.calc.doc.pivot;

/**
 * A range that a pivot cache source refers to: a sheet range (kind 0), a defined name (1) or a
 * built-in name (2).
 */
public abstract class SourceReference {

    public static final int SHEET_RANGE = 0;
    public static final int NAME = 1;
    public static final int BUILTIN_NAME = 2;

    /** Marks a BIFF virtual path that refers to a sheet of the same workbook (DCONREF, DCONNAME). */
    static final char SAME_BOOK = '\u0002';

    public abstract int getKind();

    /** The sheet name of a same-workbook virtual path, or null for another path or none. */
    static String sheetOf(String path) {
        return path != null && !path.isEmpty() && path.charAt(0) == SAME_BOOK ? path.substring(1) : null;
    }
}
