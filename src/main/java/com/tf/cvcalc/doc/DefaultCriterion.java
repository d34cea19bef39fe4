package com.tf.cvcalc.doc;

/**
 * Template parameters of a template that has none.
 */
public class DefaultCriterion extends FilterCriterion {
}
