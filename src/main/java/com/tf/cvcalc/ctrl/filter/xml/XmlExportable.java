package com.tf.cvcalc.ctrl.filter.xml;

/**
 * Marks the writers of the workbook-level SpreadsheetML parts; the writers are static and share no member through it.
 */
public interface XmlExportable {
}
