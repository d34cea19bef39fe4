package com.tf.cvcalc.base.util;

/**
 * A run of columns, first and last inclusive.
 */
public class ColumnRange {

    private final int start;
    private final int end;

    /**
     * Both bounds count: new ColumnRange(2, 2) is the single column 2.
     */
    public ColumnRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
