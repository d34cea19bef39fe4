package com.tf.cvcalc.ctrl.filter.xml;

/**
 * Marks the writers of one SpreadsheetML element; the writers are static and share no member through it.
 */
public interface ElementWriter {
}
