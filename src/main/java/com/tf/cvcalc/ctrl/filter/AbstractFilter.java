package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.doc.filter.DocumentFilter;

/**
 * The base of the export filters that write the book themselves.
 */
public abstract class AbstractFilter implements DocumentFilter {
}
