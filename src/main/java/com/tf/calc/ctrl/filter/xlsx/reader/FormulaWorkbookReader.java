/*
 * Reads the workbook part of an xlsx package, plugging calc-specific pieces into
 * WorkbookPartReader. Sheets are read through SheetReaderFactory, dependency parts through
 * createPartReader, and formulas through an XlsxFormulaContext with an explicit en-US locale
 * rather than the default one.
 */
package com.tf.calc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.PartReader;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderContext;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderFactory;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.WorkbookPartReader;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.XlsxFormulaContext;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.formula.FormulaContext;
import com.tf.cvcalc.doc.formula.FormulaManager;

import java.util.Locale;
import java.util.zip.ZipFile;

public class FormulaWorkbookReader extends WorkbookPartReader {

    /**
     * {@inheritDoc}
     */
    public FormulaWorkbookReader(Workbook workbook, ReaderContext root,
            ZipFile source, String workbookPath)
            throws XlsxReadException {
        super(workbook, root, source, workbookPath);
    }

    /**
     * {@inheritDoc}
     */
    protected PartReader createDependencyReader(Workbook workbook,
            String path, CalcDocument doc) throws XlsxReadException {
        // The document argument is not used, because the dependency part reader is always created
        // with a null document.
        return createPartReader(workbook, path, null);
    }

    /**
     * {@inheritDoc}
     */
    protected ReaderFactory createReaderFactory() {
        // Worksheet and chart data parts are then read by SheetReader and DataSheetReader.
        return new SheetReaderFactory();
    }

    /**
     * {@inheritDoc}
     */
    protected FormulaContext createFormulaContext(Workbook workbook) {
        // Each call builds a new context for the given workbook.
        return new XlsxFormulaContext(workbook);
    }

    /**
     * {@inheritDoc}
     */
    protected void initFormulaManager() {
        // Assigns the inherited formulaManager field. It builds its own XlsxFormulaContext instead
        // of calling createFormulaContext, so the manager never shares an instance with that
        // method's result.
        formulaManager =
            new FormulaManager(workbook, new XlsxFormulaContext(workbook), false, new Locale("en", "US"));
        
    }

}
