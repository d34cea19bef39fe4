/*
 * Reads a worksheet's BIFF8 records into a CalcDocument, covering formula cells and their cached
 * results, shared and array formulas, data tables, defined names, pivot caches and pivot views.
 * State from the last formula record (row, column, tokens, flags, value, format index) is kept in
 * fields, so a following string or shared-formula record can finish that cell. Each pivot cache
 * record adds a cache to the workbook and to a map keyed by stream id, which PivotTableLoader
 * reads through getPivotCaches. When loading finishes, each mapped cache's source references are
 * resolved to sheets or defined names.
 */
package com.tf.calc.ctrl.filter.nxl;

import com.tf.calc.ctrl.filter.ChartFilter;
import com.tf.calc.ctrl.filter.biff.PivotTableRecordReader;
import com.tf.calc.ctrl.filter.biff.PivotViewRecordReader;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcCellRecord;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.calc.doc.pivot.DefinedNameSource;
import com.tf.calc.doc.pivot.ConsolidationSource;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotSource;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.calc.doc.pivot.SourceReference;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.biff.DispatchRecord;
import com.tf.cvcalc.ctrl.filter.biff.PivotFieldRecord;
import com.tf.cvcalc.ctrl.filter.biff.PivotSkippedRecord;
import com.tf.cvcalc.ctrl.filter.tablewriter.NxlSheetLoader;
import com.tf.cvcalc.doc.DataTable;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ExternalBookList;
import com.tf.cvcalc.doc.SheetCellRange;
import com.tf.cvcalc.doc.CellValues;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.FormulaList;
import com.tf.cvcalc.doc.CellRecord;
import com.tf.cvcalc.doc.SheetRef;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.formula.FormulaRelocator;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class XlsPivotTableLoader extends NxlSheetLoader {

    protected int sheetIndex;
    protected FormulaCell cellRecord;
    
    /**
     * Tokens of the formula cell being read; readStringCell and applySharedFormula reuse them, so
     * they must run after readFormulaCell for the same cell.
     */
    private byte[] formulaTokens;
    /**
     * Flags of that same formula cell, where bit 3 marks a shared formula.
     */
    private int flags;
    /**
     * Range of the last array formula read, on its sheet; null until one is read.
     */
    private SheetCellRange formulaContext;
    /**
     * Counts formula cells whose lookahead byte marked them as shared.
     */
    int extraRecords = 0;
    short firstRow;
    short lastRow;
    /**
     * Created on the first shared formula record and reset at each sheet start.
     */
    private FormulaList sharedFormulas;
    int ptCount = 0;
    int sxviewCount = 0;
    /**
     * Sum of the second option byte of every shared formula record.
     */
    int skippedBytes = 0;
    /**
     * Maps stream id to cache in read order; null until the first cache record succeeds.
     */
    private HashMap pivotCaches;
    /**
     * Last pivot view read, which readPivotFields attaches field records to.
     */
    PivotTable pt;
    
    public XlsPivotTableLoader(Workbook workbook, IStorage storage,
            IStream stream, FilterInput filterInput) {
        super(workbook, storage, stream, filterInput);
    }
    
    @Override
    protected void selectSheet(int index) {
        sheetIndex = index;
        sheet = workbook.getSheet(index);
    }
    
    @Override
    protected void readFormulaCell() throws Exception {
        row = readIntValue();
        column = readUShortValue();
        int ixfe = readUShort();
        cellValue = readLong();
        flags = readUShort();
        // Bit 3 of the flags is the shared-formula bit: flags 0x0008 gives 1, and 0x0007 gives 0.
        int hasSharedFormula = (flags & 8)>>3;
        firstRow = (short)readUShort();
        lastRow = (short)readUShort();

        // The byte two past the current position is checked by absolute offset, and it can mark
        // the cell as shared even when bit 3 is clear.
        boolean mightHaveSharedFormula = hasSharedFormula == 1;

        // a value of 1 two bytes ahead also marks a shared formula cell
        if (readUByteAt(getPosition() + 2) == 0x01) {
            mightHaveSharedFormula = true;
            extraRecords++;
        }

        // Get the formula tokens.
        formulaTokens = null;
        try {
            // On failure formulaTokens stays null, the error is logged and loading goes on.
            formulaTokens = formulaParser.readTokens(getDataStart(), getPosition(), getRecordLength());
        } catch (Exception e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }

        xfIndex = mapXfIndex(ixfe);

        // Moves to the next record, whose type decides the two checks below.
        readRecord();

        // string results are stored when the following string record is read
        if (CellValues.typeOf(cellValue) != 2) {
            sheet.setFormulaCell(row, column, formulaTokens, cellValue, (byte)flags, (short)xfIndex);
            cellRecord = (FormulaCell)sheet.getCell(row, column);
        }

        // Skipped when the next record has type 545; otherwise any matching shared formula
        // replaces this cell's tokens now.
        if (mightHaveSharedFormula && recordType != 545) {
            applySharedFormula();
        }
    }
    
    private boolean matchesFormulaContext(FormulaCell cell) {
        // True only when an array formula range has been read, lies on the cell's sheet and
        // contains the cell.
        return formulaContext != null
            && formulaContext.getSheetIndex(workbook) == cell.getSheetIndex()
            && formulaContext.contains(cell.getRow(), cell.getColumn());
    }
    
    @Override
    protected void readStringCell() {
        // The cached string result of a formula.
        String s = isUnicodeString()
                ? readUnicodeStringOfLength(readUShort())
                : readByteStringOfLength(readUShort());

        // Uses the row, column, tokens, flags and format index left by the preceding formula
        // record.
        sheet.setStringFormulaCell(row, column, formulaTokens, s, (byte)flags, (short)xfIndex);
        cellRecord = (FormulaCell)sheet.getCell(row, column);
    }
    
    protected void readBlank() {
        
    }
    
    @Override
    protected void readSharedFormula() throws Exception {
        if (sharedFormulas == null) {
            sharedFormulas = new FormulaList();
        }
        
        // The record starts with the range the shared formula covers.
        int uRow1 = readIntValue();
        int uRow2 = readIntValue();
        int uFirstCol = readUShortValue();
        int uLastCol = readUShortValue();

        // The first option byte is dropped, and the second is added to skippedBytes.
        readUByte();
        skippedBytes += readUByte();

        byte[] tokens = formulaParser.readTokens(getDataStart(), getPosition(), getRecordLength());

        CellRange formulaRange = new CellRange(uRow1, uFirstCol, uRow2, uLastCol);
        SharedFormula formula = new SharedFormula(formulaRange, tokens);
        sharedFormulas.add(formula);

        // Applied at once to the current row and column, which belong to the formula cell read
        // just before this record.
        applySharedFormula();
        
        readRecord();
    }
    
    private void applySharedFormula() {
        if (sharedFormulas == null) {
            return;
        }
        // With no matching shared formula, the cell is left as it was.
        SharedFormula sharedFormula = sharedFormulas.find(row, column);
        if (sharedFormula != null) {
            byte[] tokens = sharedFormula.getTokens();
            byte[] newTokens = new byte[tokens.length];

            // copy so the shared formula's own tokens stay unchanged
            System.arraycopy(tokens, 0, newTokens, 0, tokens.length);
            // Tokens are relocated to this cell's row and column, and the cell is rewritten with
            // the value, flags and format kept from its formula record.
            formulaTokens = FormulaRelocator.relocate(
                getWorkbook(),
                newTokens,
                row,
                column
            );
            sheet.setFormulaCell(row, column, formulaTokens, cellValue, (byte)flags, (short)xfIndex);
            cellRecord = (FormulaCell)sheet.getCell(row, column);
            
        }
    }

    @Override
    protected void readDataTable() throws Exception {
        final int row1 = readIntValue();
        final int row2 = readIntValue();
        final int col1 = readUShortValue();
        final int col2 = readUShortValue();
        final int ptCacheOption = readUShort();
        // Option bits: bit 0 means cached items, bit 1 consolidation, bits 2 to 3 source flags.
        // For example, 0x0D gives true, false and 3.
        final boolean hasCachedItem = (ptCacheOption & 0x1) ==1 ? true : false;
        final boolean hasConsolidation = (ptCacheOption & 0x2) ==2 ? true : false;
        final byte sourceFlags = (byte)((ptCacheOption & 0xc) >> 2);
                   
        final int cSubTables = readUShort();
        final short rgsStSubTable = (short)readUShort();
        final int stVersion = readUShort();
        final short stGroups = (short)readUShort();         

        CellRange range = new CellRange(row1, col1, row2, col2);
        DataTable source = new DataTable(range, sourceFlags, hasConsolidation, hasCachedItem, cSubTables, rgsStSubTable, stVersion, stGroups);
        ((CalcSheet)sheet).getDataTables().add(source);
    }

    @Override
    protected void readArrayFormula() throws Exception {
        final int dataRow1 = readIntValue();
        final int dataRow2 = readIntValue();
        final int dataCol1 = readUShortValue();
        final int dataCol2 = readUShortValue();
        // One byte is kept as the range option, then one byte and an int are skipped before the
        // tokens.
        final int pivotRange = readUByte();
        
        skip(1);
        readInt();
 
        byte[] tokens = formulaParser.readTokens(getDataStart(), getPosition(), getRecordLength());

        CellRange dataRect = new CellRange(dataRow1, dataCol1, dataRow2, dataCol2);
        // Kept so matchesFormulaContext can tell which cells fall inside this array formula.
        formulaContext = new SheetCellRange(SheetRef.of(sheet), dataRect);
        
        ArrayFormula pivot = new ArrayFormula((CalcSheet)sheet, dataRect, tokens, (byte)pivotRange);
        ((CalcSheet)sheet).getArrayFormulas().add(pivot);
        
        readRecord();
    }
    
    @Override
    public void addDefinedName(String streamName, byte[] streamData, int type, int option, boolean multipleSectionStream) {
        DefinedName entry =
            new DefinedName(getWorkbook(), streamName, streamData, type, (short)option, multipleSectionStream);

        // Names shorter than 4 bytes get no error code. It is taken from byte index 3
        // only when the first token (index 2, after the token length) is 0x1c (tErr).
        if(streamData != null && streamData.length >= 4) {
            // byte 3 holds the error code
            if(streamData[2] == 0x1c) {
                entry.setBuiltInCode(streamData[3]);
            }
        }

        // Each entry is added whether or not an error code was set.
        definedNames.add(entry);
    }
    
    @Override
    protected void finishRecord() {
        super.finishRecord();
    }
        

    @Override
    protected void createChartFilter() {
        chartFilter = new ChartFilter(sheet, shapeMap, isUnicodeString());
    }

    
    protected CellRecord createRecord(int type) {
        return new CalcCellRecord(sheet, type);
    }

    @Override
    protected void startSheet(int sheetIndex) throws Throwable {
        // Cleared before the base start, so one sheet's shared formulas never apply to the next
        // sheet's cells.
        sharedFormulas = null;
        super.startSheet(sheetIndex);
    }
    
    @Override
    public HashMap getPivotCaches() {
        return pivotCaches;
    }

    @Override
    protected void readPivotCache() {
        // The stream id that PivotTableLoader later uses to open this cache's record stream.
        int idstm = readUShort();
        
        DebugLog.log(DebugCategory.CALC, "CVXlsLoader.sxvs() :: idstm = " + idstm);
       
        PivotTableRecordReader reader = new PivotCacheSourceReader(this);
        // Source records are read straight from this loader's stream; if execute throws, the error
        // is logged and the cache is neither listed nor mapped.
        try {
            reader.execute();
            PivotCache cache = reader.getPivotCache();
            ((CalcDocument)workbook).getPivotCaches().add(cache);
            if (pivotCaches == null) {
                pivotCaches = new LinkedHashMap();
            }
            // The int id is boxed to Integer, which is the type PivotTableLoader casts the keys
            // to.
            pivotCaches.put(idstm, cache);
        } catch (Exception e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }        
    }
    
    @Override
    protected void finishLoad() {
        // Source linking runs only after super.finishLoad has completed.
        super.finishLoad();
        //link all sources
        linkPivotSources();
    }

    private void linkPivotSources() { 
        // Needs a CalcDocument workbook and at least one mapped cache.
        if (workbook instanceof CalcDocument && pivotCaches != null) {
            PivotSource source;
            SourceReference ref;
            for (PivotCache cache : (Collection<PivotCache>) pivotCaches.values()) {
                source = cache.getSource();            
                int fl = cache.getSource().getType();
                // Type 1 holds one worksheet reference and type 4 a list of references; sources of
                // other types are left unlinked.
                if (fl == 1) {
                    WorksheetSource crSource = (WorksheetSource)source;
                    ref = crSource.getReference();
                    linkSource(ref);
                } else if (fl == 4) {
                    ConsolidationSource rrSource = (ConsolidationSource)source;
                    for (int i = 0; i < rrSource.getReferenceCount(); i++) {
                        ref = rrSource.getReference(i);
                        linkSource(ref);
                    }
                }
            }
        }
    }
    
    private void linkSource(SourceReference ref) {
        // Kind 0 is treated as a sheet range: its sheet name is looked up among the sheets of the
        // workbook's internal external-book entry, and that index selects the workbook sheet.
        if (ref.getKind() == 0) {
            ExternalBookList context = workbook.getExternalBooks();
            int sheetTbIndex = context.getInternalIndex();
            ExternalBook tables = context.getBook(sheetTbIndex);
            int sheetIndex = tables.indexOfSheet(((SheetRangeSource)ref).getSheetName());
            Sheet sheet = workbook.getSheet(sheetIndex);
            ((SheetRangeSource)ref).setSheet(sheet);
        } else {
            DefinedNameSource name = (DefinedNameSource)ref;
            DefinedName naEntry;
            DefinedNameTable nameTable = workbook.getDefinedNames();
            // Without a sheet name the workbook-level name is searched; with one, the name local
            // to that sheet. The result is set on the reference even when it is null.
            String refName = name.getName();
            String sheetName = name.getSheetName();
            if (sheetName == null) {
                naEntry = nameTable.find(refName);
            } else {
                int sheetIndex = workbook.getSheetIndex(sheetName);
                naEntry = nameTable.findInSheet(refName, sheetIndex);
            }
            
            if (naEntry == null && refName.startsWith("=")) { //NON-NLS
                // A missed lookup is retried once without the leading '=', so '=Sales' is also
                // tried as 'Sales'.
                refName = refName.substring(1,refName.length());
                if (sheetName == null) {
                    naEntry = nameTable.find(refName);
                } else {
                    int sheetIndex = workbook.getSheetIndex(sheetName);
                    naEntry = nameTable.findInSheet(refName, sheetIndex);
                }
            }
            ((DefinedNameSource)ref).setDefinedName(naEntry);
        }
    }
    
    @Override
    protected void readPivotTable() {
        CalcSheet doc = (CalcSheet)getSheetObject();
        // The view is read from this loader's stream for the current sheet.
        PivotViewRecordReader reader = new PivotFieldsReader(this, doc, earlierVersion);
        try {
            reader.execute();
            // pt is only replaced on success; after a failure it still holds the previously read
            // view.
            pt = reader.getPivotView();
            doc.getPivotTables().add(pt);
        } catch (Exception e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }   
    }
    
    protected void readFilterSettings() {
    }
    
    protected void readFilterHeader() {
    }
    
    @Override
    protected void readPivotSkipped() {
        PivotSkippedRecord pvs = new PivotSkippedRecord(this);
        pvs.parse();
    }
    
    @Override
    protected void skipCacheHeader() {
        // Discards a fixed 28 bytes in all: nine shorts, one int, three single bytes and three
        // skipped bytes.
        readUShort();
        readUShort();
        readUShort();
        readInt();
        readUShort();
        readUByte();
        readUByte();
        readUByte();
        skip(3);
        readUShort();
        readUShort();
        readUShort();
        readUShort();
        readUShort();
    }
    
    protected void readFilterEnd() throws IOException {
        
    }

    protected String readSheetName() {
        return null;
    }
    
    protected void readPivotEnd() {
        
    }
    
    protected void readCacheEnd() {
        
    }

    protected void readSheetEnd() {
        
    }
    
    @Override
    protected void readPivotFields() {
        // Requires readPivotTable to have run first, since the field records attach to pt.
        PivotFieldRecord pfr = new PivotFieldRecord(this, pt);
        pfr.parse();
        
    }
    
    @Override
    protected void readDispatchRecord() {
        DispatchRecord dispatchRec = new DispatchRecord(this);
        dispatchRec.parse();
        
    }
}
