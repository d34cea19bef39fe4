/*
 * Parses a pivot cache definition from a BIFF record stream into a PivotCache. execute reads the
 * first record, and its type word selects how the source is decoded: a worksheet source, an
 * external source, a consolidation of several ranges, or an empty source. Worksheet and
 * consolidation sources each pull reference records through readCacheSource. readCacheSource
 * dispatches on the record type to the named range, defined name or external file reader. Every
 * helper reads sequentially from the shared context, so the records must arrive in exactly the
 * order these methods consume them.
 */
package com.tf.calc.ctrl.filter.biff;

import com.tf.calc.doc.exception.PivotException;
import com.tf.calc.doc.exception.PivotCacheException;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheField;
import com.tf.calc.doc.pivot.PivotSource;
import com.tf.calc.doc.pivot.PivotStringItem;
import com.tf.calc.doc.pivot.SourceReference;
import com.tf.calc.doc.pivot.EmptyPivotSource;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.calc.doc.pivot.ConsolidationSource;
import com.tf.calc.doc.pivot.BuiltinNameReference;
import com.tf.calc.doc.pivot.DefinedNameSource;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.ctrl.filter.biff.CollectionMarker;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.filter.FilterHandler;

import java.io.IOException;

/**
 * PivotCache record Reader
 * 
 */
public class PivotTableRecordReader extends BiffRecordHandler implements FilterHandler, CollectionMarker {

	/**
	 * Null until execute has run; getPivotCache returns it as is.
	 */
	private PivotCache pivotCache;

	public PivotTableRecordReader(RecordStream recordStream) {
		super(recordStream);
	}

	@Override
	public void execute() throws IOException, PivotException{
		// A type word other than 1, 2, 4 or 16 yields null, and that null source is still passed
		// to the PivotCache.
		PivotSource source = readCacheRecord();
		pivotCache = new PivotCache(source, false);
	}

	private PivotSource readCacheRecord() throws IOException, PivotException {
		context.readRecord();
		switch (context.readUShort()) { // type
		case 1: return new WorksheetSource(readCacheSource());
		case 2: return readExternalSource();
		case 4: return readConsolidationSource();
		case 16: return new EmptyPivotSource();
		default: return null;
		}
	}


	private PivotSource readExternalSource() throws IOException {
		// The next record holds a flag word and five string counts. Each nonzero count is followed
		// by that many string records, read in order from first to fifth.
		context.readRecord();
		int flags = context.readUShort();
		int s0l = context.readUShort(); 
		int s1l = context.readUShort();
		int s2l = context.readUShort();
		int s3l = context.readUShort();
		int s4l = context.readUShort();
	
		PivotCacheField source = new PivotCacheField();
		source.setFlags((short)flags);
		
		if (s0l != 0)
		source.setFirstStrings(readStrings(s0l)); 
		if (s1l != 0)
		source.setSecondStrings(readStrings(s1l)); 
		if (s2l != 0)
		source.setThirdStrings(readStrings(s2l)); 
		if (s3l != 0)
		source.setFourthStrings(readStrings(s3l)); 
		if (s4l != 0)
		source.setFifthStrings(readStrings(s4l)); 		
	
		return source;
	}
	
	private String[] readStrings(int count) throws IOException {
		// Each string occupies its own record (see readStringItem), so a count of 3 consumes three
		// records. A count of zero returns null, not an empty array.
		if(count == 0)
			return null;
		
		String[] keys = new String[count];
		for (int i = 0; i < count; i++) {
			PivotStringItem psi = readStringItem();
			keys[i] = psi.getValue();
		}
		return keys;
	}	


	private SourceReference readCacheSource() throws IOException {

		SourceReference source = null;
		
		// This loads the reference record itself. The record type, not a field inside it, selects
		// the reader, and any other type returns null.
		context.readRecord();
		
		int type = context.getRecordType();
		if (type == 0x0051 ){ // DEFINEDRANGE
			source = readNamedRange();
		} else if (type == 0x0052 ){ // DEFINEDNAME
			source = readDefinedName();		
		} else if (type == 0x01B5 ){ // EXTERNAL
			source = readExternalFile();				
		}
		return source;
	}

	private BuiltinNameReference readExternalFile() {
		// The layout is a type byte, a skipped word, a flag byte, then a word length and a Unicode
		// file name. A length of 0 leaves the file name unset.
		int ant = context.readUByte(); 		
		context.readUShort(); // unused
		int flags = context.readUByte(); 		
		
		BuiltinNameReference names = new BuiltinNameReference();
		names.setTypeCode(ant);
		
		int  nameLen = context.readUShort();		
		if(nameLen != 0){
			String file = context.readUnicodeString(nameLen);
			DebugLog.debug(DebugCategory.CALC, "PivotTableBookRecordReader.dconbin() :: stfile = " + file);
			names.setFileName(file);
		}			
		
		return names;

	}

	private DefinedNameSource readDefinedName() {
		// The name length and the name come first, followed by a file-name length. A zero file
		// length means no file name is set.
		String name = context.readUnicodeString(context.readUShort());		
		DebugLog.debug(DebugCategory.CALC, "PivotTableBookRecordReader.dconname() :: name = " + name);
		int  nameLen = context.readUShort(); 
		DefinedNameSource names = new DefinedNameSource();
		names.setName(name);
		
		if(nameLen != 0){
			String file = context.readUnicodeString(nameLen);
			DebugLog.debug(DebugCategory.CALC, "PivotTableBookRecordReader.dconname() :: stfile = " + file);
			names.setFileName(file);
		}			
		
		return names;
	}
	
	private ConsolidationSource readConsolidationSource() throws IOException {
		// The header record carries the range count, a flag word and the value stored as field
		// count. It is followed by one reference record per range and one index record per range.
		// Then each page has a count record and that many string records.
		context.readRecord();
		int fields = context.readUShort();
		int flags = context.readUShort();
		int k = context.readUShort();
		
		ConsolidationSource data = new ConsolidationSource();
		data.setFieldCount(k);

		for (int i = 0; i < fields; i++) {
			data.addRange(readCacheSource());
		}
		
		// The page count is taken from the ConsolidationSource after its ranges are added. For
		// example, 2 ranges and 3 pages give a 2x3 index table.
		int fi = data.getPageCount();
		int[][] indexes = new int[fields][fi];	
		
		for (int i = 0; i < fields; i++) {
			readIndexes(fi, indexes[i]);
		}
		
		data.setItemIndexes(indexes);
		
		String[][] items = new String[fi][];	
		for (int i = 0; i < fi; i++) {
			items[i] = readStrings(readCount());

		}		
		data.setItemNames(items);		
		
		return data;
	}
	
	private void readIndexes(int k, int[] map) throws IOException {
		// Each call consumes one record holding k unsigned words and fills map from index 0.
		context.readRecord();
		for (int i = 0; i < k; i++) {
			map[i] = context.readUShort();
		}		
	}	

	private int readCount() throws IOException {
		context.readRecord();	
		return context.readUShort();
	}

	private PivotStringItem readStringItem() throws IOException {	
		// Loads a new record whose first word is the character count of the Unicode string that
		// follows it.
		context.readRecord();	
		String str = context.readUnicodeString(context.readUShort());
		return new PivotStringItem(str);
	}

	/**
	 * Reads a name that represent a named range.
	 */
	protected SheetRangeSource readNamedRange() {
		// Rows are read as row values and columns as single bytes. CellRange takes (firstRow,
		// firstColumn, lastRow, lastColumn), which differs from the read order.
		int firstRow = context.readRow();
		int lastRow = context.readRow();
		int firstColumn = context.readUByte();
		int lastColumn = context.readUByte();
		int nameLen = context.readUShort();
		String n = context.readUnicodeString(nameLen);

		CellRange rect = new CellRange(firstRow, firstColumn, lastRow,
				lastColumn);
		SheetRangeSource pivotName = new SheetRangeSource( n, rect);
		return pivotName;
	}


	/**
	 * @return the pivotCache
	 */
	public PivotCache getPivotCache() {
		return pivotCache;
	}

}
