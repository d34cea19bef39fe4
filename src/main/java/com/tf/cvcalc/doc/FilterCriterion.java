package com.tf.cvcalc.doc;

/**
 * The template parameters of a conditional format (or a pivot format rule), whose kind depends on
 * the template: see the subclasses.
 */
public abstract class FilterCriterion {
}
