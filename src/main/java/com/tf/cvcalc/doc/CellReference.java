/*
 * Holds a fixed row and column pair usable as a map or set key: equality compares both values and
 * the hash is row*31+column, so row 1 column 2 hashes to 33.
 */
package com.tf.cvcalc.doc;

/**
 * The place of a cell: its row and column, 0-based.
 */
public class CellReference {

    private final int row;
    private final int column;

    public CellReference(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public boolean equals(Object o) {
        return o instanceof CellReference && ((CellReference) o).row == row
                && ((CellReference) o).column == column;
    }

    public int hashCode() {
        return row * 31 + column;
    }
}
