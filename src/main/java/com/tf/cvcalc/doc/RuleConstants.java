package com.tf.cvcalc.doc;

/**
 * The constants of the format rules; the rule readers implement it.
 */
public interface RuleConstants {
}
