package com.tf.cvcalc.doc;

/**
 * How the outline of a sheet works: whether outline styles apply, and whether summary rows lie
 * below their detail and summary columns right of it.
 */
public class OutlineSettings {

    private boolean applyStyles;
    /**
     * A new sheet has summaries below and right, with styles off, until set is called.
     */
    private boolean summaryBelow = true;
    private boolean summaryRight = true;

    public boolean isApplyStyles() {
        return applyStyles;
    }

    public boolean isSummaryBelow() {
        return summaryBelow;
    }

    public boolean isSummaryRight() {
        return summaryRight;
    }

    /**
     * All three settings change together; there are no separate setters.
     */
    public void set(boolean applyStyles, boolean summaryBelow, boolean summaryRight) {
        this.applyStyles = applyStyles;
        this.summaryBelow = summaryBelow;
        this.summaryRight = summaryRight;
    }
}
