/*
 * Holds the settings of a top/bottom or above/below average conditional format as plain fields
 * that the caller sets and reads back, with no checks or derived values.
 */
package com.tf.cvcalc.doc;

/**
 * A top/bottom or above/below average conditional format.
 */
public class FilterFormat extends ConditionalFormat {

    private boolean stringFilter;
    private boolean above;
    private int filterValue;

    public FilterFormat(Workbook workbook) {
        super(workbook);
    }

    /**
     * Reports FILTER so that code handling a ConditionalFormat can tell this kind from the others.
     */
    public int getType() {
        return FILTER;
    }

    public void setStringFilter(boolean stringFilter) {
        this.stringFilter = stringFilter;
    }

    public void setAbove(boolean above) {
        this.above = above;
    }

    public void setFilterValue(int filterValue) {
        this.filterValue = filterValue;
    }

    public boolean isStringFilter() {
        return stringFilter;
    }

    public boolean isAbove() {
        return above;
    }

    public int getFilterValue() {
        return filterValue;
    }
}
