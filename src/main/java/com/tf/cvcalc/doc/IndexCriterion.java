package com.tf.cvcalc.doc;

/**
 * Template parameters of a text template, the text operator (contains, does not contain, begins with, ends with).
 */
public class IndexCriterion extends FilterCriterion {

    private final int operator;

    public IndexCriterion(int operator) {
        // The operator code is stored as given and not checked.
        this.operator = operator;
    }
}
