package com.tf.cvcalc.doc;

/**
 * A row record of a sheet together with its index.
 */
public class RowInfo {

    private final int rowIndex;
    private final Row row;

    public RowInfo(int rowIndex, Row row) {
        this.rowIndex = rowIndex;
        this.row = row;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /** The last column that holds a cell, or -1. */
    public int getLastColumn() {
        // Read from the row record on each call rather than stored, so it follows later changes to
        // the row.
        return row.getLastColumn();
    }
}
