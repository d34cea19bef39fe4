package com.tf.cvcalc.doc;

/**
 * A block of merged cells; its first cell shows the content.
 */
public class MergeRange extends CellRange {

    public MergeRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        super(firstRow, firstColumn, lastRow, lastColumn);
    }

    public int getRowSpan() {
        // Bounds are inclusive, so rows 2 to 4 give a span of 3.
        return getLastRow() - getFirstRow() + 1;
    }

    public int getColumnSpan() {
        return getLastColumn() - getFirstColumn() + 1;
    }
}
