package com.tf.cvcalc.doc;

/**
 * A "top 10" autofilter: the top or bottom n items, or n percent of them.
 */
public class Top10Filter {

    private final boolean top;
    private final boolean percent;
    private final int value;

    public Top10Filter(boolean top, boolean percent, int value) {
        this.top = top;
        this.percent = percent;
        // Not range-checked; zero, negative or percentages over 100 are kept as given.
        this.value = value;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isPercent() {
        return percent;
    }

    /** The number of items, or the percentage. */
    public int getValue() {
        return value;
    }
}
