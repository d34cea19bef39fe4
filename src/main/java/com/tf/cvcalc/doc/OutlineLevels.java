package com.tf.cvcalc.doc;

/**
 * The outline depth of a sheet: the number of row and column outline levels, one more than the
 * deepest level used, 0 when there is no outline.
 */
public class OutlineLevels {

    private final int rowLevelCount;
    private final int columnLevelCount;

    /**
     * Counts are stored as given. The constructor is package-private, so only this package builds
     * one.
     */
    OutlineLevels(int rowLevelCount, int columnLevelCount) {
        this.rowLevelCount = rowLevelCount;
        this.columnLevelCount = columnLevelCount;
    }

    public int getRowLevelCount() {
        return rowLevelCount;
    }

    public int getColumnLevelCount() {
        return columnLevelCount;
    }
}
