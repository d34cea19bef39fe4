package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;

import java.util.zip.ZipFile;

/**
 * Creates the readers of the sheet parts: one per worksheet, and one per chart sheet for its
 * chart data. The workbook reader takes it from {@link WorkbookPartReader#createReaderFactory()}.
 */
public abstract class ReaderFactory {

    /** The reader of a worksheet part; the parent is the workbook reader. */
    protected abstract BaseSheetReader createSheetReader(ReaderContext parent, ZipFile source,
            String sheetPath) throws XlsxReadException;

    /** The reader of a chart sheet part. */
    protected abstract BaseDataSheetReader createDataReader(ReaderContext parent, ZipFile source,
            String chartPath) throws XlsxReadException;
}
