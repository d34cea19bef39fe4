package com.tf.cvcalc.doc.filter;

/**
 * The constants shared by the filters; the record writers implement it.
 */
public interface FilterConstants {
}
