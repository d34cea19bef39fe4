package com.tf.cvcalc.doc;

/**
 * The autofilter of a sheet: its range, whose first row holds the buttons, and one filter column
 * per column of the range.
 */
public class AutoFilter {

    private final CellRange range;
    private final FilterColumn[] columns;

    public AutoFilter(CellRange range) {
        this.range = range;
        // One filter per column, both ends inclusive: columns 1 to 3 give 3. A last column below
        // the first gives a negative size, and the array cannot be made.
        columns = new FilterColumn[range.getLastColumn() - range.getFirstColumn() + 1];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new FilterColumn();
        }
    }

    public CellRange getRange() {
        return range;
    }

    public int getColumnCount() {
        return columns.length;
    }

    /** The filter of the index-th column of the range, 0-based from its first column. */
    public FilterColumn getColumn(int index) {
        return columns[index];
    }
}
