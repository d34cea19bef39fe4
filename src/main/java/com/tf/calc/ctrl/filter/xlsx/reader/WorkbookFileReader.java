/*
 * Acts as the package-level reader returned by XlsxReaderFilter.createReader. It passes the
 * workbook and zip source on to PackageReader and replaces the workbook part reader with
 * FormulaWorkbookReader.
 */
package com.tf.calc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.PackageReader;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderContext;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.WorkbookPartReader;
import com.tf.cvcalc.doc.Workbook;

import java.util.zip.ZipFile;

public class WorkbookFileReader extends PackageReader {

    /**
     * {@inheritDoc}
     */
    public WorkbookFileReader(Workbook workbook,
            ZipFile source) throws XlsxReadException {
        super(workbook, source);
    }

    /**
     * {@inheritDoc}
     */
    protected WorkbookPartReader createWorkbookReader(Workbook workbook, ReaderContext root,
            ZipFile source, String workbookPath) throws XlsxReadException {
        // This package reader itself is the root ReaderContext handed to the workbook reader.
        return new FormulaWorkbookReader(workbook, this, source, workbookPath);
    }
    
}
