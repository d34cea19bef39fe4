package com.tf.cvcalc.doc;

/**
 * An import filter seen as the source of a workbook: the one it was created with and loads into.
 */
public interface WorkbookSource {

    Workbook getWorkbook();
}
