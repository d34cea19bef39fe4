package com.tf.cvcalc.doc;

/**
 * A record object a binary loader creates for a sheet through its cell-record factory hook.
 */
public interface CellRecord {
}
