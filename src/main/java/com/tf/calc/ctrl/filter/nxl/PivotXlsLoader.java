/*
 * Loads an XLS workbook into the Calc document model, overriding the base loader's handlers for
 * formula, shared formula, array formula, data table, string and pivot records. A formula record
 * saves its tokens and flags in fields, and a following string record reuses them. Its
 * shared-formula tokens are applied either at once or by the shared-formula record that follows
 * it. Pivot cache streams are read into caches kept by stream id, and pivot view records become
 * tables on the current sheet. Once pivot reading ends, each cache's source is bound to a sheet or
 * defined name of this workbook.
 */
package com.tf.calc.ctrl.filter.nxl;

import com.tf.calc.ctrl.filter.ChartFilter;
import com.tf.calc.ctrl.filter.biff.PivotTableRecordReader;
import com.tf.calc.ctrl.filter.biff.PivotViewRecordReader;
import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.CalcCellRecord;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.pivot.DefinedNameSource;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.calc.doc.pivot.ConsolidationSource;
import com.tf.calc.doc.pivot.PivotSource;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.calc.doc.pivot.SourceReference;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.biff.PivotSkippedRecord;
import com.tf.cvcalc.ctrl.filter.biff.DispatchRecord;
import com.tf.cvcalc.ctrl.filter.biff.PivotFieldRecord;
import com.tf.cvcalc.ctrl.filter.tablewriter.NxlParser;
import com.tf.cvcalc.ctrl.filter.xls.CVXlsLoader;
import com.tf.cvcalc.doc.CellValues;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ExternalBookList;
import com.tf.cvcalc.doc.SheetRef;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.CellRecord;
import com.tf.cvcalc.doc.SheetCellRange;
import com.tf.cvcalc.doc.FormulaList;
import com.tf.cvcalc.doc.DataTable;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.formula.FormulaRelocator;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * PivotTable을 지원하는 Calc용 XLS로더입니다.
 */
public class PivotXlsLoader extends CVXlsLoader implements NxlParser {

  public PivotXlsLoader(Workbook workbook, boolean legacy, IStorage root, IStream stream, FilterInput input) {
    super(workbook, legacy, root, stream, input);
  }  
  
  // formula를 단위로 하는 필드
	protected int sheetIndex;
	/**
	 * Formula cell most recently created or replaced by readFormulaCell, readStringCell or
	 * applySharedFormula.
	 */
	protected FormulaCell cell;
	
  // 기타
	private byte[] formulaTokens;
	/**
	 * Flags of the last formula record, where bit 0x08 marks a shared formula. They are reused
	 * with formulaTokens by readStringCell and applySharedFormula for the same cell, so they must
	 * stay intact between a formula record and the record after it.
	 */
	private int flags;
  
  /**
   * Range of the last array formula read on any sheet; it is not reset per sheet, so
   * isInArrayRange checks the sheet as well.
   */
  private SheetCellRange cellRange;
  /**
   * Counts formula records whose byte two positions past the read position is 1.
   */
  int extraFlagCount = 0;
  
  /**
   * Shared formulas of the current sheet. The list is created on the first shared-formula record
   * and cleared in startSheet, so a lookup never matches another sheet's formula.
   */
  private FormulaList sharedFormulas;
  int reservedCount = 0;
  int reservedTotal = 0;
  /**
   * Sum of the token lengths declared by shared-formula records.
   */
  int sharedTokenTotal = 0;
  /**
   * The two 16-bit fields that follow the flags in a formula record, cast to short.
   */
  short firstRow, lastRow;
  
  /**
   * Keeps the index and the sheet object in step, since the record handlers write through
   * currentSheet.
   */
  @Override
  protected void setSheetIndex(int sheetIndex){
  	this.sheetIndex = sheetIndex;
  	currentSheet = workbook.getSheet(sheetIndex);	
  }
  
  /**
   * Formula record를 읽는 method.
   * @exception Exception
   */
  @Override
  protected void readFormulaCell() throws Exception {
    // Fixed part of the record: row, column, format index, an 8-byte cached value, then 16-bit
    // flags whose bit 3 marks a shared formula. For example, flags 0x0009 give (0x09 & 0x08) >> 3
    // = 1.
    currentRow = readRow();
    currentColumn = readColumn();
    int xfIndexTemp = readShort();
    cellValue = readLong();
    
    flags = readShort();
    boolean shr = (flags & 0x08) >> 3 == 1;

    firstRow = (short) readShort();
    lastRow = (short) readShort();
    
    // A byte of 1 two positions past the read position also marks the cell as shared, even when
    // bit 3 is clear.
    if (data[getPosition() + 2] == 1) {
    	shr = true;
    	extraFlagCount++;
    }
    
    // Cleared first so a failed parse leaves null tokens rather than those of the previous
    // formula.
    formulaTokens = null;
    
    // 인식하지 못하는 수식을 가진 파일의경우, 시트의 로딩이 중단되는것을 막기 위한 것입니다.
		try{
			formulaTokens = formulaReader.parse(getData(), getPosition(), getRemaining());
		}
		catch(Exception e){
			DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
		}	
		
		// readRecord then moves on to the next record, so recordType below describes that record,
		// not this formula.
		cellXfIndex = mapXfIndex(xfIndexTemp);
		
		readRecord();
		
		// A value of type 2 gets no cell here; readStringCell can create it later from the saved
		// tokens, flags and format index.
		if(CellValues.typeOf(cellValue) != 2){
			currentSheet.setFormulaCell(currentRow, currentColumn, formulaTokens, cellValue, (byte)flags, (short)cellXfIndex);
			cell = (FormulaCell) currentSheet.getCell(currentRow, currentColumn);
		}

    // If the next record has type 0x221, readSharedFormula adds that formula to the list and
    // applies it to this cell, which is still the current one. Otherwise an already known shared
    // formula is applied now.
    if (shr && recordType != 0x221) {
      applySharedFormula();
    }
  }
  
  /**
   * True only when an array range has been read, lies on the cell's sheet and contains the cell.
   */
  private boolean isInArrayRange(FormulaCell cell){
  	if(cellRange != null){
	  	if((cellRange.getSheetIndex(workbook) == cell.getSheetIndex()) && cellRange.contains(cell.getRow(), cell.getColumn())){
	  		return true;
	  	}else{
	  		return false;	  		
	  	}
  	}else{
  		return false;	  		
  	}
  }
  
  @Override
  protected void readStringCell() {
  	// The length comes first as a 16-bit count, and legacy files store single-byte text. The cell
  	// takes the tokens, flags and format index saved by the preceding formula record.
  	String string;
  	if(!isLegacyFormat()){
  		string = readUnicodeString(readShort()); // Unicode string.
  	}else{
  	  string = readByteString(readShort());      
  	}
  	currentSheet.setStringFormulaCell(currentRow, currentColumn, formulaTokens, string, (byte)flags, (short)cellXfIndex);
  	cell = (FormulaCell) currentSheet.getCell(currentRow, currentColumn);
  }

  protected void onSkipRecord(){
  }
  
  @Override
  protected void readSharedFormula() throws Exception{
  	if(sharedFormulas == null){
  		sharedFormulas = new FormulaList();
  	}
		
		// Covered range: rows as 16-bit values, columns as single bytes. Then come an ignored byte
		// and a token length byte that only feeds sharedTokenTotal; the tokens are parsed from the
		// rest of the record.
		int rowMin = readShort();
		int rowMax = readShort();
		int colMin = readByte();
		int colMax = readByte();
		
		int sharedUnused = readByte();
		int tokensLength = readByte();
		
		sharedTokenTotal += tokensLength;
		
		byte[] formula = formulaReader.parse(getData(), getPosition(), getRemaining());
		CellRange refRange = new CellRange(rowMin, colMin, rowMax, colMax);
		
		SharedFormula sharedFormula = new SharedFormula(refRange, formula);
		sharedFormulas.add(sharedFormula);
		
    // Applied before readRecord, while currentRow and currentColumn still name the formula cell
    // that preceded this record.
    applySharedFormula();
    
		readRecord();
  }
  
  /**
   * Replaces the current cell's formula with the shared formula that sharedFormulas.find returns
   * for it, relocated to that cell. Without a list or a match, the cell stays as readFormulaCell
   * left it.
   */
  private void applySharedFormula(){
  	if(sharedFormulas == null){
      return;
    }
  	
  	SharedFormula sf = sharedFormulas.find(currentRow, currentColumn);
  	if(sf != null){
			byte[] formula = sf.getTokens();
			
			// Relocation works on a copy, so the array held in the shared formula list is not the
			// one handed to FormulaRelocator.
			byte[] buf = new byte[formula.length];
			System.arraycopy(formula, 0, buf, 0, formula.length);
			formulaTokens = FormulaRelocator.relocate(getWorkbook(), buf, currentRow, currentColumn);
			currentSheet.setFormulaCell(currentRow, currentColumn, formulaTokens, cellValue, (byte)flags, (short)cellXfIndex);
			cell = (FormulaCell) currentSheet.getCell(currentRow, currentColumn);
  	}
  	
  }
  
  @Override
  protected void readDataTable() throws Exception{
  	int rowMin = readShort();
		int rowMax = readShort();
		int colMin = readByte();
		int colMax = readByte();
		
		// Option bits: bit 0 is display, bit 1 is wasAAExpr2, bits 2-3 are mustUpdate. For
		// example, 0x0D gives display true, wasAAExpr2 false and mustUpdate (0x0C >> 2) = 3.
		int iTabId = readShort();
    
    boolean display = (iTabId & 0x01) == 1;
    boolean wasAAExpr2 = (iTabId & 0x02) != 0;
    byte mustUpdate = (byte) ((iTabId & 0x0C) >> 2);
		
		int iCol1 = readShort();
		short cbDXtruInp1 = (short) readShort();
		int iCol2 = readShort();
		short cbDXtruInp2 = (short) readShort();
		
    CellRange refRange = new CellRange(rowMin, colMin, rowMax, colMax);
    DataTable dfragh = new DataTable(refRange,
    		mustUpdate, wasAAExpr2, display, iCol1, cbDXtruInp1, iCol2, cbDXtruInp2);
    ((CalcSheet)currentSheet).getDataTables().add(dfragh);
	}
  
  @Override
  protected void readArrayFormula()throws Exception{
  	// Range is laid out as in a shared formula. One byte is kept as the ArrayFormula flag, then
  	// one byte and four bytes are skipped before the tokens.
  	int rn1 = readShort();
		int rn2 = readShort();
		int cn1 = readByte();
		int cn2 = readByte();
		int unused = readByte();
		skip(1);
		readInt();
		byte[] formula = formulaReader.parse(getData(), getPosition(), getRemaining());
		CellRange range = new CellRange(rn1, cn1, rn2, cn2);
    // Remembered for isInArrayRange.
    cellRange = new SheetCellRange(SheetRef.of(currentSheet), range);
    
		ArrayFormula array = new ArrayFormula((CalcSheet)currentSheet, range, formula, (byte)unused);
    ((CalcSheet)currentSheet).getArrayFormulas().add(array);
    readRecord();
  }
  
  @Override
  public void addDefinedName(String name, byte[] buf, int start, int len, boolean uses1904) {
    DefinedName dr = new DefinedName(getWorkbook(), name, buf, start, (short)len, uses1904);
    // A first token (byte 2, after the token length) of 28 (tErr) makes byte 3 the error code.
    if(buf != null && buf.length >=4 && buf[2] == 28){
      dr.setBuiltInCode(buf[3]);
    }
    definedNames.add(dr);
  }
  
  @Override
  protected void finishLoading(){
    super.finishLoading();
  }

  @Override
  protected void createChartFilter() {
    // The last argument is true for non-legacy files.
    chartFilter = new ChartFilter(currentSheet, shapeMap, !isLegacyFormat());
  }
  
  protected CellRecord createPivotField(int location){
    // Field records are built as CalcCellRecord on the current sheet at the given location.
    return new CalcCellRecord(currentSheet, location);
  }

  /**
   * Reset the state
   * @throws Throwable
   */
  @Override
  protected void startSheet(int offset) throws Throwable {
    // Cleared before the base class starts the sheet, so shared formulas of the previous sheet are
    // never found for this one.
    sharedFormulas = null;
    super.startSheet(offset);
  }
  
  /**
   * Caches keyed by the stream id read in readPivotViewStream, kept in read order. The map is null
   * until the first cache is read, so getPivotCaches may return null.
   */
  private HashMap pivotCaches;
  
  @Override
  public HashMap getPivotCaches(){
    return pivotCaches;
  }

  public int getSheetCount() {
    return workbook.getSheetCount();
  }

  /** The caches of "_SX_DB_CUR" are read by the loader that opened the file (PivotTableLoader.onLoaded). */
  @Override
  protected void loadSxDatabases() {
  }
  
  @Override
  protected void readPivotViewStream(){
    // On success the cache goes both into the document's cache list and into pivotCaches; if the
    // reader throws, the error is logged and neither gets it.
    int idstm = readShort();  // idstm
    DebugLog.log(DebugCategory.CALC, "CVXlsLoader.sxvs() :: idstm = " + idstm);
    
    PivotTableRecordReader reader = new PivotTableRecordReader(this);
    try{
      reader.execute();
      PivotCache cache = reader.getPivotCache();
      ((CalcDocument) workbook).getPivotCaches().add(cache);
      if(pivotCaches == null){
        pivotCaches = new LinkedHashMap();
      }
      pivotCaches.put(idstm, cache);
    }catch (Exception e){
      DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
    }
  }
  
  @Override
  protected void finishPivotRead() {
    super.finishPivotRead();
    // Cache sources are bound only after the base class finishes reading pivot records.
    resolvePivotCaches();    
  }
  
  /**
   * Runs only for a CalcDocument with caches. Source type 1 has one reference and type 4 a list of
   * them, each resolved in turn; other types are left unbound.
   */
  private void resolvePivotCaches(){
    if(workbook instanceof CalcDocument && pivotCaches != null){
      for(Iterator it = pivotCaches.values().iterator(); it.hasNext();){
        PivotCache table = (PivotCache) it.next();
        PivotSource pivotSource = table.getSource();
        int type = table.getSource().getType();
        if(type == 1){
          WorksheetSource source = (WorksheetSource)pivotSource;
          resolveCacheRef(source.getReference());
        }else if(type == 4){
          ConsolidationSource group = (ConsolidationSource)pivotSource;
          for(int i = 0 ; i< group.getReferenceCount(); i++){
            resolveCacheRef(group.getReference(i));
          }
        }
      }
    }
  }
  
  private void resolveCacheRef(SourceReference pivotRef){
    if(pivotRef.getKind() == 0){
      ExternalBookList collector = workbook.getExternalBooks();
      // The index is found by name in the list's entry for this book itself, then the sheet is
      // taken from this book; a sheet not in it (an external source) leaves the source unbound.
      int index = collector.getInternalIndex();
      ExternalBook otherDocument = collector.getBook(index); // gets a right document
      int sheetIndex = otherDocument.indexOfSheet(((SheetRangeSource) pivotRef).getSheetName());   // finds a sheet index.
      Sheet ddoc = sheetIndex < 0 ? null : workbook.getSheet(sheetIndex);
      ((SheetRangeSource) pivotRef).setSheet(ddoc); // connection !!
    }else{
      // Otherwise the reference is a defined name. It is looked up workbook-wide when there is no
      // sheet name, else in that sheet's scope. If not found and the name starts with '=', the
      // lookup is retried without it, so '=Data' is tried as 'Data'; a name still not found is set
      // as null.
      DefinedNameSource up = (DefinedNameSource) pivotRef;
      DefinedName upd;
      DefinedNameTable udc = workbook.getDefinedNames();
      String name = up.getName();
      String sheetName = up.getSheetName();
      if(sheetName == null){
        upd = udc.find(name);
      }else{
        upd = udc.findInSheet(name, workbook.getSheetIndex(sheetName));
      }
      if(upd == null){
        if(name.startsWith("=")){
          name = name.substring(1, name.length());
          if(sheetName == null){
            upd = udc.find(name);
          }else{
            upd = udc.findInSheet(name, workbook.getSheetIndex(sheetName));
          }
        }
      }
      up.setDefinedName(upd);
    }
  }
  
  /**
   * Last pivot table read; readPivotFieldsRecord attaches field records to it.
   */
  PivotTable pivotTable;
  @Override
  protected void readPivotTable(){
    CalcSheet book = (CalcSheet) getRecordContext();
    
    // The record context must be a CalcSheet; a failed read is logged and adds no table.
    PivotViewRecordReader reader = new PivotViewRecordReader(this, book, hasExtendedNames);
    try {
      reader.execute();
      pivotTable = reader.getPivotView();
      book.getPivotTables().add(pivotTable);
    }catch (Exception e){
      DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
    }
  }
  
  protected void onSheetStart(){
    
  }
  protected void onSheetEnd(){
    
  }
  protected void onRecordStart(){
    
  }
  protected void onRecordEnd(){
    
  }
  
  protected void onStreamEnd(){
    
  }
  
  @Override
  protected void readSxViewRecord(){
    new PivotSkippedRecord(this).parse();
  }
  
  @Override
  protected void readSxViewExtra(){
    // Reads and discards three shorts, an int, a short, three bytes, three skipped bytes and five
    // shorts, 28 bytes in all.
    readShort();
    readShort();
    readShort();
    readInt();
    readShort();
    readByte();
    readByte();
    readByte();
    skip(3);
    readShort();
    readShort();
    readShort();
    readShort();
    readShort();
  }
  protected void readSkipped() throws IOException{
    
  }
  protected String getDefaultName(){
    return null;
  }
  
  @Override
  protected void readPivotFieldsRecord(){
    new PivotFieldRecord(this, pivotTable).parse();
  }
  
  @Override
  protected void readPivotStreamRecord() {
    new DispatchRecord(this).parse();
  }
}
