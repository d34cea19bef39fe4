package com.tf.cvcalc.ctrl.filter;

/**
 * Tells how many sheets a writer handles and how many it has written, for progress reports.
 */
public interface SheetCountProvider {

    /** The number of sheets to write. */
    int getSheetCount();

    /** The index of the first sheet the writer counts from. */
    int getSheetOffset();

    /** The number of sheets written so far. */
    int getWrittenSheetCount();
}
