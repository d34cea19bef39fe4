package com.tf.cvcalc.doc;

/**
 * The filter of one column of an autofilter range: up to two conditions joined by "and" or "or",
 * or a top-10 filter, and whether the drop-down button shows.
 */
public class FilterColumn {

    /**
     * Defaults to shown, so a new column has a drop-down button.
     */
    private boolean buttonVisible = true;
    private boolean and;
    private boolean valueFilter;
    private FilterCondition condition1;
    private FilterCondition condition2;
    private Top10Filter top10Filter;

    public boolean isButtonVisible() {
        return buttonVisible;
    }

    public void setButtonVisible(boolean buttonVisible) {
        this.buttonVisible = buttonVisible;
    }

    /** True if the column filters anything. */
    public boolean isFiltered() {
        // A second condition alone does not filter; condition1 must be set.
        return condition1 != null || top10Filter != null;
    }

    /** True if the first condition selects one value from the list, rather than a custom test. */
    public boolean hasValueFilter() {
        // The flag is ignored while condition1 is null.
        return valueFilter && condition1 != null;
    }

    public boolean isAnd() {
        return and;
    }

    public FilterCondition getCondition1() {
        return condition1;
    }

    public FilterCondition getCondition2() {
        return condition2;
    }

    /**
     * Sets the conditions; the second may be null.
     * @param and true to join them with "and"
     * @param valueFilter true if the first condition is a value chosen from the list
     */
    public void setConditions(FilterCondition condition1, FilterCondition condition2, boolean and,
            boolean valueFilter) {
        this.condition1 = condition1;
        this.condition2 = condition2;
        this.and = and;
        this.valueFilter = valueFilter;
        // Conditions and a top-10 filter exclude each other, and setting one clears the other.
        this.top10Filter = null;
    }

    public Top10Filter getTop10Filter() {
        return top10Filter;
    }

    public void setTop10Filter(Top10Filter top10Filter) {
        this.top10Filter = top10Filter;
        // Passing null therefore leaves the column unfiltered.
        this.condition1 = null;
        this.condition2 = null;
    }
}
