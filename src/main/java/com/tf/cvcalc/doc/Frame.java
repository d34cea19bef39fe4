package com.tf.cvcalc.doc;

/**
 * The window of the host program that shows a workbook; the host hands it in.
 */
public interface Frame {

    Workbook getWorkbook();
}
