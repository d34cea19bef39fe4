/*
 * Chooses the calc-specific readers for the shared reader framework. Worksheet parts go to
 * SheetReader and chart data parts to DataSheetReader.
 */
package com.tf.calc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.BaseDataSheetReader;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.BaseSheetReader;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderContext;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderFactory;

import java.util.zip.ZipFile;

/**
 * A factory class of Reader parts.
 */
public class SheetReaderFactory extends ReaderFactory {

    /**
     * {@inheritDoc}
     */
    protected BaseSheetReader createSheetReader(ReaderContext parent, ZipFile source, String sheetPath) throws XlsxReadException {
        // SheetReader registers CellHandler for "c" and RowHandler for "row", which decode shared
        // and array formulas.
        return new SheetReader(parent, source, sheetPath);
    }

    /**
     * {@inheritDoc}
     */
    protected BaseDataSheetReader createDataReader(ReaderContext parent, ZipFile source, String chartPath) throws XlsxReadException {
        // The chart path is passed as the sheet path, and its data is kept in a CalcChartDocument.
        return new DataSheetReader(parent, source, chartPath);
    }

}
