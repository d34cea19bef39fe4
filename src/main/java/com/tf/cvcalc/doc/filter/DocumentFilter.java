package com.tf.cvcalc.doc.filter;

/**
 * A marker for every import and export filter; what a filter does is told by the other
 * interfaces it implements.
 */
public interface DocumentFilter {
}
