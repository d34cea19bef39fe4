package com.tf.cvcalc.base.util;

/**
 * An entry of a workbook table, such as a link of the external-link table.
 */
public interface TableEntry {
}
