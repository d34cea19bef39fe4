package com.tf.cvcalc.ctrl.filter;

/**
 * Marks an import filter that opens the file container itself and hands the record stream to a
 * parser of its choice.
 */
public interface FilterLoader {
}
