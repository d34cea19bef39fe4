package com.tf.cvcalc.doc.filter;

/**
 * A file type a filter offers in a file dialog; the filters here offer none.
 */
public class FilterInfo {
}
