package com.tf.cvcalc.doc;

/**
 * A manual page break: before row (or column) id, spanning the columns (or rows) min to max;
 * 0-based.
 */
public class PageBreak {

    private final int id;
    private final int min;
    private final int max;

    public PageBreak(int id, int min, int max) {
        // A break before row 10 spanning columns 0 to 255 is (10, 0, 255).
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public int getId() {
        return id;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
