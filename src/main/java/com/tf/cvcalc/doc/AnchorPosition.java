/*
 * Keeps an anchor rectangle as eight values fixed at construction and read back through one getter
 * each; the values are stored as given, with no check that the end corner lies after the start.
 */
package com.tf.cvcalc.doc;

/**
 * A rectangle on a sheet given by cells: the column and row of its top-left and bottom-right
 * corners (0-based), each with an offset into the cell in twips.
 */
public class AnchorPosition {

    private final int startColumn;
    /**
     * Float offsets allow fractional positions within a cell.
     */
    private final float startColumnOffset;
    private final int startRow;
    private final float startRowOffset;
    private final int endColumn;
    private final float endColumnOffset;
    private final int endRow;
    private final float endRowOffset;

    /**
     * Each corner is passed as column, column offset, row, row offset, so a start at cell C5 with
     * no offsets begins 2, 0, 4, 0.
     */
    public AnchorPosition(int startColumn, float startColumnOffset, int startRow, float startRowOffset,
            int endColumn, float endColumnOffset, int endRow, float endRowOffset) {
        this.startColumn = startColumn;
        this.startColumnOffset = startColumnOffset;
        this.startRow = startRow;
        this.startRowOffset = startRowOffset;
        this.endColumn = endColumn;
        this.endColumnOffset = endColumnOffset;
        this.endRow = endRow;
        this.endRowOffset = endRowOffset;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public float getStartColumnOffset() {
        return startColumnOffset;
    }

    public int getStartRow() {
        return startRow;
    }

    public float getStartRowOffset() {
        return startRowOffset;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public float getEndColumnOffset() {
        return endColumnOffset;
    }

    public int getEndRow() {
        return endRow;
    }

    public float getEndRowOffset() {
        return endRowOffset;
    }
}
