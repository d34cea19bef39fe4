/*
 * Serializes one pivot cache as a sequence of records through an XlsWriter, each opened with
 * startRecord and closed with flushRecord. write emits an index record and a source-type record,
 * then the body chosen by that type: a single reference for worksheet sources, a string table for
 * type 2, or ranges, page indexes and page items for consolidation sources. It finishes with three
 * records sharing id 2148 that open, describe and close the cache. References are dispatched on
 * their kind to sheet-range, defined-name or builtin-name records.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.doc.pivot.BuiltinNameReference;
import com.tf.calc.doc.pivot.ConsolidationSource;
import com.tf.calc.doc.pivot.DefinedNameSource;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheField;
import com.tf.calc.doc.pivot.PivotSource;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.calc.doc.pivot.SourceReference;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.cvcalc.ctrl.filter.biff.CollectionMarker;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.filter.DocumentFilter;

import java.io.IOException;
import java.util.List;

/**
 * Holds only the XlsWriter and keeps no per-cache state, so successive write calls are independent
 * of each other.
 */
public class PivotTableWriter implements DocumentFilter, CollectionMarker {
	
	private XlsWriter writer;
	
	public PivotTableWriter(XlsWriter writer) {
		this.writer = writer;
	}
	
	/**
	 * The index and type records always come first; source types other than 1, 2 and 4 write no
	 * body but still get the three closing records. The id appears twice: cut to a short in the
	 * index record and as a full int in the begin record.
	 */
	public void write(PivotCache pivotCache, int id) throws IOException {
		PivotSource source = pivotCache.getSource();
		
		writeIndex(id);
		
		int type = source.getType();
		writeCode(type);
		
		switch (type) {
		case 1:
			writeField(((WorksheetSource) source).getReference());
			break;
		case 2:
			// For type 2 the source object itself is cast to PivotCacheField rather than a
			// reference being read from it.
			writeStringTable((PivotCacheField) source);
			break;
		case 4:
			writeTableDefinition((ConsolidationSource) source);
			break;
		default:
			break;
		}
		
		writeRecords(pivotCache, id);
	}

	/**
	 * The header record lists the five array lengths, with 0 for a null array, in the same order
	 * the strings follow, so a reader can split the string records; for example, lengths 3, null,
	 * 2, null, null give counts 3, 0, 2, 0, 0 and five string records.
	 */
	private void writeStringTable(PivotCacheField field) throws IOException {
		writer.startRecord((short) 220);
		writer.writeShortValue(field.getFlags());
		String[] stringArray = field.getPrimaryStrings();
		String[] stringArray2 = field.getSecondaryStrings();
		String[] stringArray3 = field.getTertiaryStrings();
		String[] stringArray4 = field.getQuaternaryStrings();
		String[] stringArray5 = field.getQuinaryStrings();
		writer.writeShortValue(stringArray == null ? 0 : stringArray.length);
		writer.writeShortValue(stringArray2 == null ? 0 : stringArray2.length);
		writer.writeShortValue(stringArray3 == null ? 0 : stringArray3.length);
		writer.writeShortValue(stringArray4 == null ? 0 : stringArray4.length);
		writer.writeShortValue(stringArray5 == null ? 0 : stringArray5.length);
		writer.flushRecord();
		if(stringArray != null && stringArray.length != 0)
			writeStrings(stringArray);
		if(stringArray2 != null && stringArray2.length != 0)
			writeStrings(stringArray2);
		if(stringArray3 != null && stringArray3.length != 0)
			writeStrings(stringArray3);
		if(stringArray4 != null && stringArray4.length != 0)
			writeStrings(stringArray4);
		if(stringArray5 != null && stringArray5.length != 0)
			writeStrings(stringArray5);
    }
	
	private void writeStrings(String[] strings) throws IOException {
		for (int i = 0; i < strings.length; i++) {
			writeString(strings[i]);
		}
	}
	
	/**
	 * Each string becomes a record of its own, written in the writer's encoding with a count.
	 */
	private void writeString(String s) throws IOException {
		writer.startRecord((short) 205);
        writer.writeEncodedStringWithCount(s, writer.getEncodingName(), 2);
		writer.flushRecord();
	}
	
	/**
	 * The range count is written twice, then the page count. After that come one field record per
	 * range and one index record per page-index array. Each page-item array then gets a count
	 * record followed by one record per string, so an empty item array yields only a zero count.
	 */
	private void writeTableDefinition(ConsolidationSource def) throws IOException {
		writer.startRecord((short) 208);
		List fields = def.getRanges();
		int fieldCount = fields.size();
		writer.writeShortValue(fieldCount);
		writer.writeShortValue(fieldCount);
		writer.writeShortValue(def.getPageCount());
		writer.flushRecord();
		
		for (int i = 0; i < fieldCount; i++) {
			writeField((SourceReference) fields.get(i));
		}
		
		int[][] pages = def.getPageIndexes();
		for (int i = 0; i < pages.length; i++) {
			writeIntArray(pages[i]);
		}
		
		String[][] newPages = def.getPageItems();
		for (int i = 0; i < newPages.length; i++) {
			writeCount(newPages[i].length);
			writeStrings(newPages[i]);
		}
	}
	
	/**
	 * One record per array, with each element written as a short value; an empty array yields a
	 * record with no body.
	 */
	private void writeIntArray(int[] array) throws IOException {
		writer.startRecord((short) 210);
		for (int i = 0; i < array.length; i++) {
			writer.writeShortValue(array[i]);
		}
		writer.flushRecord();
	}
	
	private void writeCount(int count) throws IOException {
		writer.startRecord((short) 209);
		writer.writeShortValue(count);
		writer.flushRecord();
	}
	
	/**
	 * The short cast keeps only the low 16 bits, so an index of 65537 is written as 1.
	 */
	private void writeIndex(int index) throws IOException {
		writer.startRecord((short) 213);
		writer.writeShort((short) index);
		writer.flushRecord();
	}
	
	private void writeCode(int code) throws IOException {
		writer.startRecord((short) 227);
		writer.writeShort((short) code);
		writer.flushRecord();
	}

	/**
	 * Kinds other than 0, 1 and 2 write nothing, so the source then has no reference record.
	 */
	private void writeField(SourceReference field) throws IOException {
		switch (field.getKind()) {
		case 0:
			writeCellField((SheetRangeSource) field);
			break;
		case 1:
			writeCaption((DefinedNameSource) field);
			break;
		case 2:
			writeNameField((BuiltinNameReference) field);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the defined name, then the file name as a formatted string, or a zero short when the
	 * file name is null.
	 */
	private void writeCaption(DefinedNameSource field) throws IOException {
	    writer.startRecord((short) 82);
	    writer.writeEncodedStringWithCount(field.getName(), writer.getEncodingName(), 2);
	    String caption = field.getFileName();
	    if (caption == null) {
	        writer.writeShortValue(0);
	    } else {
	        RichText label = new RichText(caption, null, -1, 2);
	        writer.writeFormattedString(label, writer.getEncodingName(), 2, true);
	    }
	    writer.flushRecord();
	}
	
	/**
	 * Uses the same trailing file-name layout as writeCaption, preceded by the builtin index byte,
	 * a zero short and a zero byte.
	 */
	private void writeNameField(BuiltinNameReference field) throws IOException {
	    writer.startRecord((short) 437);
	    writer.writeByteValue(field.getBuiltinIndex());
	    writer.writeShortValue(0);
	    writer.writeByteValue(0);
	    String caption = field.getFileName();
	    if (caption == null) {
	        writer.writeShortValue(0);
	    } else {
	        RichText label = new RichText(caption, null, -1, 2);
	        writer.writeFormattedString(label, writer.getEncodingName(), 2, true);
	    }
	    writer.flushRecord();
	}
	
	/**
	 * Rows are written as short values but columns only as byte values; the sheet name follows as
	 * a formatted string, and a zero byte ends the record.
	 */
	private void writeCellField(SheetRangeSource field) throws IOException {
		writer.startRecord((short) 81);
		CellRange cell = field.getRange();
		writer.writeShortValue(cell.getFirstRow());
		writer.writeShortValue(cell.getLastRow());
		writer.writeByteValue(cell.getFirstColumn());
		writer.writeByteValue(cell.getLastColumn());
		RichText label = new RichText(field.getSheetName(), null, -1, 2);
		writer.writeFormattedString(label, writer.getEncodingName(), 2, true);
		writer.writeByteValue(0);
		writer.flushRecord();
	}
	
	/**
	 * The three records are written in begin, info, end order. Each repeats 2148 as its first int
	 * and differs in the byte after the 3: 0, 2 or -1.
	 */
	private void writeRecords(PivotCache pivotCache, int id) throws IOException {
		writeBeginRecord(pivotCache, id);
		writeInfoRecord(pivotCache);
		writeEndRecord(pivotCache);
	}
	
	/**
	 * Carries the cache id as a full int after the two leading bytes, then a zero short.
	 */
	private void writeBeginRecord(PivotCache pivotCache, int id) throws IOException {
		writer.startRecord((short) 2148);
		writer.writeInt(2148);
		writer.writeByteValue(3);
		writer.writeByteValue(0);
		writer.writeInt(id);
		writer.writeShortValue(0);
		writer.flushRecord();
	}
	
	/**
	 * Writes six zero bytes from a fresh array, then -1, bytes 2 and 0, the cache's refresh date
	 * as a double, and a closing zero short.
	 */
	private void writeInfoRecord(PivotCache pivotCache) throws IOException {
		writer.startRecord((short) 2148);
		writer.writeInt(2148);
		writer.writeByteValue(3);
		writer.writeByteValue(2);
		byte[] rbtReserved = new byte[6];
		writer.writeBytes(rbtReserved);
		writer.writeInt(-1);
		writer.writeByteValue(2);
		writer.writeByteValue(0);
		writer.writeDouble(pivotCache.getRefreshDate());
		writer.writeShortValue(0);
		writer.flushRecord();
	}
	
	private void writeEndRecord(PivotCache pivotCache) throws IOException {
		writer.startRecord((short) 2148);
		writer.writeInt(2148);
		writer.writeByteValue(3);
		writer.writeByteValue(-1);
		// A freshly created byte array is zero-filled, so six zero bytes end the record.
		byte[] reserved = new byte[6];
		writer.writeBytes(reserved);
		writer.flushRecord();
	}
}
