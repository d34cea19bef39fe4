package com.tf.cvcalc.doc.filter;

/**
 * A writer of binary file records, as the BIFF writers are.
 */
public interface FilterRecordWriter {
}
