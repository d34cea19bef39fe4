package com.tf.cvcalc.doc.filter;

/**
 * The source of the records a binary import filter reads; the record streams extend it.
 */
public interface FilterSource {
}
