package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.util.Cell;

import java.util.TreeMap;

/**
 * A row of a sheet: its cells by column.
 */
public class Row {

    private final TreeMap<Integer, Cell> cells = new TreeMap<>();

    /** The cell of the column, or null. */
    public Cell getCell(int col) {
        return cells.get(col);
    }

    public void setCell(int col, Cell cell) {
        cells.put(col, cell);
    }

    public Cell removeCell(int col) {
        return cells.remove(col);
    }

    public int getCellCount() {
        return cells.size();
    }

    /** The first column that holds a cell, or -1. */
    public int getFirstColumn() {
        return cells.isEmpty() ? -1 : cells.firstKey();
    }

    /** The last column that holds a cell, or -1. */
    public int getLastColumn() {
        return cells.isEmpty() ? -1 : cells.lastKey();
    }

    /** The cells by column, in column order. */
    public TreeMap<Integer, Cell> getCells() {
        return cells;
    }
}
