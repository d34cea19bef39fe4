package com.tf.cvcalc.doc;

/**
 * Template parameters of an above or below average template, the number of standard deviations.
 */
public class ParameterCriterion extends FilterCriterion {

    private final int deviations;

    public ParameterCriterion(int deviations) {
        // The count is stored as given, including 0 or a negative value.
        this.deviations = deviations;
    }
}
