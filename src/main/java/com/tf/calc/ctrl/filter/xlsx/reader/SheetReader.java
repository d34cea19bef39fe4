package com.tf.calc.ctrl.filter.xlsx.reader;

import com.tf.calc.doc.CalcChartDocument;
import com.tf.calc.doc.CalcSheetObjects;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.BaseSheetReader;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.CellElement;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderContext;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.FormulaList;
import com.tf.cvcalc.doc.SheetData;
import com.tf.cvcalc.doc.SheetObjectContext;
import com.tf.cvcalc.doc.SheetObjects;

import java.util.zip.ZipFile;

/**
 * A Reader class of Excel Sheet.
 */
public class SheetReader extends BaseSheetReader {

    /** A Cell buffer. */
    private FormulaList cellBuffer = new FormulaList();
    
    /** A Cell buffer. */    
    private FormulaList rowBuffer = new FormulaList();

    /**
     * Create a instance of SheetReader.
     * 
     * @param root  The parent reader.
     * @param source    The source of the xlsx file.
     * @param sheetPath The path of the sheet.
     * @throws XlsxReadException An exception occurred.
     */
    public SheetReader(ReaderContext root, ZipFile source,
            String sheetPath) throws XlsxReadException {
        // Both formula buffers start empty for each sheet reader.
        super(root, source, sheetPath);
    }
    
    /**
     * Creates the sheet objects of the given document.
     */
    protected SheetObjects createSheetObjects(CalcDocument document,
            SheetObjectContext context) {
        return new CalcSheetObjects(document, context);
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void registerHandlers() {
        super.registerHandlers();
        // These replace any base handlers for cell and row elements, so formulas are read by this
        // package's classes.
        handlers.put("c", new CellHandler(this));
        handlers.put("row", new RowHandler(this));
    }

    /**
     * Create a DataSheet. Sub-class can override this method to create new DataSheet.
     * 
     * @param doc           The document.
     * @return the created datasheet data
     */
    protected SheetData createSheetData(CalcDocument doc) {
        // Data sheets created by this reader are CalcChartDocument instances, the same as in
        // DataSheetReader.
        return new CalcChartDocument(doc);
        
    }

    // accessors for the handlers of this reader
    CalcDocument getDocument() {
        return document;
    }

    int getRow() {
        return row;
    }

    CellElement getCurrentCell() {
        return currentCell;
    }

    FormulaList getCellBuffer() {
        return cellBuffer;
    }

    FormulaList getRowBuffer() {
        return rowBuffer;
    }

    /**
     * Lets CellHandler flush pending strings before it stores a shared string index.
     */
    void flushPendingStrings() {
        flushPending();
    }

}
