/*
 * Imports an xlsx workbook by plugging the calc-specific WorkbookFileReader into the inherited
 * XlsxImportFilter. The parent supplies the workbook and the opened zip source to createReader.
 */
package com.tf.calc.ctrl.filter.xlsx;

import com.tf.calc.ctrl.filter.xlsx.reader.WorkbookFileReader;
import com.tf.cvcalc.ctrl.filter.xlsx.XlsxImportFilter;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.PackageReader;
import com.tf.cvcalc.doc.Workbook;

import java.util.zip.ZipFile;

/**
 * A excel file filter.
 */
public class XlsxReaderFilter extends XlsxImportFilter {

    /**
     * Create a instance of XlsxReaderFilter.
     * 
     */
    public XlsxReaderFilter(final Workbook workbook) {
        super(workbook);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected PackageReader createReader(final Workbook workbook,
            final ZipFile source) throws XlsxReadException {
        // The returned reader fills the given workbook from the zip entries. Its
        // createWorkbookReader supplies a FormulaWorkbookReader for the workbook part.
        return new WorkbookFileReader(workbook, source);
    }
    
}
