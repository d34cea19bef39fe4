package com.tf.cvcalc.doc;

/**
 * The bounds of a sheet that reference text is written against: a range from the first to the
 * last row is written as whole columns ("A:B"), one from the first to the last column as whole
 * rows ("1:2").
 */
public class ReferenceContext {

    /** The bounds of the BIFF8 sheet, which the model's formula tokens share. */
    public static final ReferenceContext DEFAULT = new ReferenceContext(65535, 255);

    private final int lastRow;
    private final int lastColumn;

    public ReferenceContext(int lastRow, int lastColumn) {
        // Both are 0-based last indexes: 65535 is the 65536th row and 255 is column IV.
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getLastColumn() {
        return lastColumn;
    }
}
