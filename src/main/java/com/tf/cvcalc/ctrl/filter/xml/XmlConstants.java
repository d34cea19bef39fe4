package com.tf.cvcalc.ctrl.filter.xml;

/**
 * Marks the element writers of SpreadsheetML (the xmldoc package); the writers are static and share no member through it.
 */
public interface XmlConstants {
}
