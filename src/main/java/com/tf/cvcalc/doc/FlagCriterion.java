package com.tf.cvcalc.doc;

/**
 * Template parameters of a top/bottom filter: top or bottom, by percent or by count, and the rank.
 */
public class FlagCriterion extends FilterCriterion {

    /**
     * All fields are final, so a criterion cannot change once built.
     */
    private final boolean top;
    private final boolean percent;
    private final int rank;

    public FlagCriterion(boolean top, boolean percent, int rank) {
        this.top = top;
        this.percent = percent;
        this.rank = rank;
    }
}
