package com.tf.cvcalc.doc;

/**
 * Template parameters of a date template, the date period (today, yesterday, last 7 days, ...).
 */
public class OptionCriterion extends FilterCriterion {

    private final int period;

    public OptionCriterion(int period) {
        // The period code is stored as given and not checked.
        this.period = period;
    }
}
