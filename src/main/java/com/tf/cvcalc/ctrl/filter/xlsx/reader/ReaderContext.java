package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.doc.Workbook;

/**
 * What a part reader gets from the reader that started it: the workbook being filled and the
 * reader of the workbook part, which holds what the sheets share (formula parser, shared
 * strings, cell formats, colours and the sheet of each part).
 */
public interface ReaderContext {

    /**
     * For the package reader, this is the workbook it was created with.
     */
    Workbook getWorkbook();

    /** The reader of the workbook part; null before the package reader has started it. */
    WorkbookPartReader getWorkbookReader();
}
