/*
 * Holds a rectangle of cells whose row bounds can be moved with setRows while the column bounds
 * stay fixed; every contains test treats both bounds as inclusive, and equality and the hash use
 * all four bounds.
 */
package com.tf.cvcalc.doc;

/**
 * A rectangle of cells, from the first row and column to the last ones, inclusive and 0-based.
 */
public class CellRange {

    private int firstRow;
    private int firstColumn;
    private int lastRow;
    private int lastColumn;

    public CellRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    /**
     * Replaces both row bounds together, so callers keep firstRow at or above lastRow themselves;
     * a range held in a hash set or map must be taken out before this call, since its hash
     * changes.
     */
    public void setRows(int firstRow, int lastRow) {
        this.firstRow = firstRow;
        this.lastRow = lastRow;
    }

    public boolean containsRow(int row) {
        return row >= firstRow && row <= lastRow;
    }

    /** Whether the cell is the top left cell of the range. */
    public boolean isStartCell(int row, int col) {
        return row == firstRow && col == firstColumn;
    }

    public boolean contains(int row, int col) {
        return row >= firstRow && row <= lastRow && col >= firstColumn && col <= lastColumn;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellRange)) {
            return false;
        }
        CellRange r = (CellRange) o;
        return r.firstRow == firstRow && r.firstColumn == firstColumn && r.lastRow == lastRow
                && r.lastColumn == lastColumn;
    }

    /**
     * For rows 0 to 2 and columns 0 to 3: ((0*31+0)*31+2)*31+3 = 65.
     */
    public int hashCode() {
        return ((firstRow * 31 + firstColumn) * 31 + lastRow) * 31 + lastColumn;
    }

    public String toString() {
        return "[" + firstRow + "," + firstColumn + ":" + lastRow + "," + lastColumn + "]";
    }
}
