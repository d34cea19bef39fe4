/*
 * Extends the base SAX workbook builder so that formula cells and defined names are queued while
 * parsing and written into the CalcBook only when parsing ends. When a cell carries a formula,
 * beginFormulaCell blanks the cell but keeps its style and opens a PendingCell. processCellData
 * keeps the cell's cached text instead of storing it, and processCell encodes that text by data
 * type and queues the cell. onParseEnd registers every queued name first, then parses every queued
 * formula, spreading array formulas over their ranges. The fields currentCell and currentValue
 * carry one cell's state from beginFormulaCell through processCellData to processCell.
 */
package com.tf.calc.ctrl.filter.xml;

import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcSheet;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.formula.ErrorNames;
import com.tf.cvcalc.ctrl.filter.xml.BaseWorkbookBuilder;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.CalcHelper;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.formula.FormulaException;
import com.tf.cvcalc.doc.formula.FormulaParser;
import com.tf.cvcalc.doc.formula.PtgTypes;
import com.tf.cvcalc.doc.util.Cell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WorkbookBuilder extends BaseWorkbookBuilder {

    
    /**
     * The document as a CalcBook, cast once in the constructor; a Workbook that is not a CalcBook
     * fails there with a ClassCastException.
     */
    private CalcBook calcBook;
    /**
     * Parser taken from the book's formula handler; it reads cell formulas as well as the
     * ss:ArrayRange and ss:RefersTo texts.
     */
    private FormulaParser formulaParser;
    
    /**
     * Formula cells queued by processCell and applied in reading order by applyFormulas.
     */
    private ArrayList pendingCells;
    /**
     * Defined names queued by parseNamedRange and applied by applyNamedRanges before any formula.
     */
    private ArrayList namedRanges;
    
    /**
     * Formula cell being read; it is null while the current cell has no formula, which hands data
     * handling back to the base class.
     */
    private PendingCell currentCell;
    /**
     * Cached result text of currentCell; beginFormulaCell resets it to null for every cell, so
     * processCell can tell when a formula cell had no Data text.
     */
    private String currentValue;

    /**
     * @param docbook
     */
    public WorkbookBuilder(Workbook docbook) {
        super(docbook);
        
        calcBook = (CalcBook) docbook;
        
        formulaParser = calcBook.getFormulaHandler().getParser(); 
        
        namedRanges = new ArrayList();
        pendingCells = new ArrayList();
    }
    
    /**
     * {@inheritDoc}
     */
    public void onParseEnd() throws SAXException {
        
        // Base processing runs first, then names, then formulas, so the name table is filled
        // before any queued formula is parsed.
        super.onParseEnd();
        try {
            applyNamedRanges();
            applyFormulas();
        } catch(Exception err){
            DebugLog.log(DebugCategory.CALC, err.getMessage(), err);
            throw new SAXException(err.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Sheet createSheet(int sheetIndex) {
        return new CalcSheet(getBook(), sheetIndex);
    }
    
    /**
     * {@inheritDoc}
     */
    protected CalcHelper createCalcHelper(){
        return new CalcHelper(calcBook);
    }
    
    /**
     * {@inheritDoc}
     */
    protected boolean beginFormulaCell(String cellFormula, int sheetIndex, int rowIndex, int colIndex) {
        
        currentValue = null;
        if(cellFormula != null){
            
            // The style index is read before the cell is replaced by a blank one, so the format
            // survives until applyFormulas reads it back through getStyleIndex.
            int xf = currentSheet.getCell(rowIndex, colIndex).getStyleIndex();
            currentSheet.setBlankCell(rowIndex, colIndex, xf);
            
            currentCell = new PendingCell(sheetIndex, rowIndex, colIndex, cellFormula);
            // arrayRange is copied from the base builder's state for the cell being read.
            currentCell.arrayRange = arrayRange;
            
            return true;
        } else {
            // A cell without a formula also returns true; clearing currentCell makes
            // processCellData use the base handling and makes processCell do nothing.
            currentCell = null;
            return true;
        }
        
    }
    
    /**
     * {@inheritDoc}
     */
    protected void processCellData() throws SAXException {
        
        DebugLog.log(DebugCategory.CALC, "BookBuilderForWorkbook.processCellData() " + currentSheet.getName());
        if(currentCell == null){
            super.processCellData();
        } else {
            // For a formula cell the text is kept for processCell and not written to the sheet;
            // emptying the buffer and stopping collection makes the next cell start with no text.
            this.currentValue = textBuffer.toString();
            collectingText = false;
            textBuffer.delete(0, textBuffer.length());
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    protected void processCell() {
        
        DebugLog.log(DebugCategory.CALC, "BookBuilderForWorkbook.processCell() " + currentSheet.getName());
        if(currentCell == null){
            // Cells with no formula are never queued.
            return;
        } else if(currentValue == null){
            // A formula with no data text is queued with an empty result.
            currentCell.numericValue = 0xFFFF000000000003L;
            pendingCells.add(currentCell);
            return ;
        } 
        
        boolean stringCell = false;
        long numericValue = 0;
        // the value of a non-string cell is stored as encoded long bits.
        switch(this.dataType){
            case 2:
            	
            	// 날짜형 셀에 대한 처리. '2001-12-31T12:00:00.000' 형식으로 파싱된다.
            	String date_format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            	SimpleDateFormat sdf = new SimpleDateFormat(date_format);
            	try {
                	// The formatter and the Calendar both use the default time zone, so the parsed
                	// date and time fields reach DateUtil unchanged; text that does not fit the
                	// pattern throws and is caught below.
                	java.util.Date jud = sdf.parse(currentValue);
                	java.util.Calendar cal = Calendar.getInstance();
                	cal.setTime(jud);
                	// The serial depends on the book's date system option, so the same text can
                	// give different serials in two books.
                	double serial = DateUtil.toSerial(this.getBook().getOptions().getDateSystem(), cal);
                	numericValue = Double.doubleToLongBits(serial);
            		
            	} catch (Exception e1) {
            		// Any parse or conversion failure stores 0L, whose double bits stand for 0.0.
            		numericValue = 0L;
            	}
                break;
                
            case 5:
                // Each of the six recognised error names maps to its own encoded constant; any
                // other text gets the constant in the final else branch.
                if(currentValue.equals(ErrorNames.valueError())){
                    numericValue = -281474975727614L;
                } else if(currentValue.equals(ErrorNames.divZeroError())){
                    numericValue = -281474976251902L;
                } else if(currentValue.equals(ErrorNames.naError())){
                    numericValue = -281474973958142L;
                } else if(currentValue.equals(ErrorNames.nameError())){
                    numericValue = -281474974810110L;
                } else if(currentValue.equals(ErrorNames.nullError())){
                    numericValue = -281474976710654L;
                } else if(currentValue.equals(ErrorNames.numError())){
                    numericValue = -281474974351358L;
                } else {
                    numericValue = -281474975203326L;
                }
                break;
                
            case 3:
                // Only the exact text "1" takes the first constant; "0", "true" or anything else
                // takes the other one.
                if(currentValue.equals("1")){
                    numericValue = -281474976645119L;
                } else {
                    numericValue = -281474976710655L;
                }
                break;
                
            case 1:
                // Example: "2.5" is stored as Double.doubleToLongBits(2.5), which is
                // 0x4004000000000000L; text that is not a number throws NumberFormatException out
                // of processCell, unlike a bad date.
                double value = Double.parseDouble(currentValue);
                numericValue = Double.doubleToLongBits(value);
                break;
            default:
                stringCell = true;
        }
        
        // dataType is recorded for every queued cell, string results included.
        currentCell.cellType = this.dataType;
        
        if(stringCell){
            // A string result leaves numericValue at its field default; applyFormulas picks
            // setStringFormulaCell because stringValue is non-null, even for empty text.
            currentCell.stringValue = currentValue;
        } else {
            currentCell.stringValue = null;
            currentCell.numericValue = numericValue;
        }
        
        pendingCells.add(currentCell);
    }

    /**
     * {@inheritDoc}
     */    
    protected void checkNamedCell(Attributes atts) throws SAXException {

        // The base check runs first; this override only adds the rule that ss:Name must be
        // present.
        super.checkNamedCell(atts);
        
        String name = atts.getValue("ss:Name");
        if(name == null){
            throw new SAXException("Invalid NamedCell");
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void parseNamedRange(Attributes atts) throws SAXException {
        
        super.parseNamedRange(atts);

        String name = atts.getValue("ss:Name");
        String refersTo = atts.getValue("ss:RefersTo");
        
        // ss:Hidden -> optional; default is false;
        String hiddenString = atts.getValue("ss:Hidden");
        
        boolean hidden = false;
        boolean global = false;
        
        // An empty name is rejected as well as a missing one, while an empty ss:RefersTo passes
        // here and is left to the formula parser.
        if(name == null || name.equals("") || refersTo == null){
            throw new SAXException("Invalid NamedRange");
        }
        
        
        
        // Only "0" and "1" are accepted; for example, ss:Hidden="true" aborts the parse.
        if(hiddenString != null){
            if(hiddenString.equals("0")){
                hidden = false;
            } else if(hiddenString.equals("1")){
                hidden = true;
            } else {
                throw new SAXException("Invalid NamedRange@ss:Hidden");
            }
        }
        
        // A name read outside any worksheet, where currentSheetIndex is -1, is global, and its
        // sheet index of -1 is passed on to the parser and to the name table.
        global = currentSheetIndex == -1;
        
        namedRanges.add(new PendingNamedRange(currentSheetIndex, name, refersTo, hidden, global));
    }
    
    
    private void applyFormulas() throws Exception {

        PendingCell cell = null;
        byte[] formula = null;
        CalcSheet sheet = null;
        Cell cellItem = null;
        
        // Cells are applied in reading order; a failure stops the loop, and cells handled earlier
        // stay set.
        for(int i=0; i < pendingCells.size(); i++){
            cell = (PendingCell) pendingCells.get(i);
            
            try {
            	
                // The formula is parsed at the cell's own sheet, row and column, so its references
                // are read relative to that cell.
                formula = formulaParser.parse(cell.formula, cell.sheetIndex, cell.rowIndex, cell.colIndex, false);
                sheet = (CalcSheet) calcBook.getSheet(cell.sheetIndex);
                if (cell.arrayRange != null) {
                    // For an array formula the cell stores the array reference tokens returned by
                    // applyArray, not the parsed formula.
                    formula = applyArray(sheet, cell, formula);
                }
                
                // beginFormulaCell blanked this cell but kept its style, so getStyleIndex returns
                // the style read from the XML.
                cellItem = sheet.getCell(cell.rowIndex, cell.colIndex);
                
                if(cell.stringValue != null){
                    sheet.setStringFormulaCell(cell.rowIndex, cell.colIndex, formula, cell.stringValue, (byte) 0, cellItem.getStyleIndex());
                } else {
                    sheet.setFormulaCell(cell.rowIndex, cell.colIndex, formula, cell.numericValue, (byte) 0, cellItem.getStyleIndex());
                }
            } catch(Exception e){
                // Only the failing formula text is logged here; the exception is rethrown for
                // onParseEnd to convert.
                DebugLog.log(DebugCategory.CALC, ">>> Formula Error : " + cell.formula);
                throw e;
            }
            
        }
    }
    
    
    /**
     * Puts the array formula of the pending cell on its sheet over the cell's ss:ArrayRange. The
     * other cells of the range, read with their cached values only, become formula cells of the
     * array keeping those values and their formats.
     * @return the tokens of the array's first cell, which refer to the array
     */
    private byte[] applyArray(CalcSheet sheet, PendingCell cell, byte[] formula) throws FormulaException {
        // The range text is parsed at the first cell's position, and only its first token is used.
        Ptg ref = PtgTypes.toPtgs(formulaParser.parse(cell.arrayRange, cell.sheetIndex, cell.rowIndex, cell.colIndex, false))[0];
        if (!(ref instanceof AreaPtgBase || ref instanceof RefPtgBase)) {
            throw new FormulaException("Invalid ss:ArrayRange " + cell.arrayRange);
        }
        // A single reference gives a one-cell range at the formula's own position, not at the row
        // and column of that reference.
        CellRange range = ref instanceof AreaPtgBase
                ? new CellRange(((AreaPtgBase) ref).getFirstRow(), ((AreaPtgBase) ref).getFirstColumn(),
                        ((AreaPtgBase) ref).getLastRow(), ((AreaPtgBase) ref).getLastColumn())
                : new CellRange(cell.rowIndex, cell.colIndex, cell.rowIndex, cell.colIndex);
        // The parsed formula is stored once, in the ArrayFormula that covers the whole range.
        sheet.getArrayFormulas().add(new ArrayFormula(sheet, range, formula, (byte) 0));
        // These tokens are written into every member cell, and into the formula's own cell through
        // the return value.
        byte[] member = formulaParser.createArrayReference(getBook(), cell.rowIndex, cell.colIndex);
        for (int r = range.getFirstRow(); r <= range.getLastRow(); r++) {
            for (int c = range.getFirstColumn(); c <= range.getLastColumn(); c++) {
                // The old cell is read before setFormulaCell replaces it, because its style and
                // cached value are carried over to the new formula cell.
                Cell value = sheet.getCell(r, c);
                // Cells reported by isStartCell are skipped; applyFormulas writes the formula's
                // own cell with the returned tokens.
                if (range.isStartCell(r, c)) {
                    continue;
                }
                // Example: a range of two rows by three columns has six cells, so five of them get
                // the member tokens here, with the constant processCell uses for a formula without
                // Data, and with the old style, or 0 when no cell existed.
                sheet.setFormulaCell(r, c, member, 0xFFFF000000000003L, (byte) 0, value == null ? 0 : value.getStyleIndex());
                Cell result = sheet.getCell(r, c);
                // A missing or empty cell keeps that constant; otherwise the cached value is
                // restored by its type, and an error code is the last case.
                if (value == null || value.isEmpty()) {
                    continue;
                } else if (value.isNumeric()) {
                    result.setNumber(value.getNumericValue());
                } else if (value.isString()) {
                    // A string is copied by its string-table index, not by its text.
                    result.setString(value.getStringIndex());
                } else if (value.isBoolean()) {
                    result.setBoolean(value.getBooleanValue());
                } else {
                    result.setError(value.getErrorCode());
                }
            }
        }
        return member;
    }

    private void applyNamedRanges() throws Exception {
        
        byte[] rangeFormula = null;
    
        PendingNamedRange range = null;
        
        DefinedNameTable rangeSet = calcBook.getDefinedNames();
        // Names are added in the order they were parsed.
        for(int i=0; i < namedRanges.size(); i++){
            range = (PendingNamedRange) namedRanges.get(i);
            
            // ss:RefersTo is parsed with the sheet index only and no cell position.
            rangeFormula = formulaParser.parse(range.refersTo, range.sheetIndex, false);
            
            // add returns the index of the new entry, which is used to fetch that entry and set
            // its hidden flag.
            rangeSet.get(rangeSet.add(range.name, rangeFormula, range.sheetIndex, (short) 0, range.global)).setHidden(range.hidden);
        }
    }
}
