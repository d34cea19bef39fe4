package com.tf.cvcalc.doc;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks the row records of a sheet in row order.
 */
public class RowIterator {

    private final Iterator<Map.Entry<Integer, Row>> rows;
    /**
     * Stays -1 until the first call to next(), so getRowIndex() before that names no row.
     */
    private int rowIndex = -1;

    RowIterator(Iterator<Map.Entry<Integer, Row>> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        Map.Entry<Integer, Row> e = rows.next();
        // Recorded before the row is returned, so getRowIndex() always refers to the row just
        // handed out.
        rowIndex = e.getKey();
        return e.getValue();
    }

    /** The 0-based index of the row {@link #next()} returned last. */
    public int getRowIndex() {
        return rowIndex;
    }
}
