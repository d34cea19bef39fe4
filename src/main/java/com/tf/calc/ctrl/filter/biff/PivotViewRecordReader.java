/*
 * Builds a PivotTable view on a sheet from a sequence of BIFF records and resolves its cache by id
 * from the workbook's PivotCacheList. execute drives a fixed order. The header comes from the
 * current record, and each field then has a header record, its item records and an info record.
 * After the fields come the index lists, page pairs, data fields, cached item data and finally the
 * names block. Header counts are kept in fields and steer every later loop, while itemCount is
 * reset by each field header. Cached item data may span CONTINUE records, which are gathered in
 * continueBuffer and handed to PivotItemListParser.
 */
package com.tf.calc.ctrl.filter.biff;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.pivot.PivotTableInfo;
import com.tf.calc.doc.pivot.PivotUtil;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheList;
import com.tf.calc.doc.pivot.PivotFieldItem;
import com.tf.calc.doc.pivot.PivotTableField;
import com.tf.calc.doc.pivot.PivotCacheString;
import com.tf.calc.doc.pivot.DataItemList;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.PivotAxis;
import com.tf.calc.doc.pivot.ItemIndexMap;
import com.tf.calc.doc.pivot.PivotRowAxis;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.RecordReader;
import com.tf.cvcalc.ctrl.filter.biff.PivotItemListParser;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.ctrl.filter.biff.CollectionMarker;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.filter.FilterHandler;

import java.io.IOException;
import java.util.ArrayList;

public class PivotViewRecordReader extends BiffRecordHandler implements FilterHandler, CollectionMarker {

	protected PivotTable pivotTable;
	protected CalcSheet document;
	
	/**
	 * These counts are set by readPivotViewHeader and decide how many records and entries each
	 * later step consumes.
	 */
	protected int rowFieldCount;
	protected int colFieldCount;
	protected int fieldCount;
	/**
	 * Number of item records for the field currently being read; each readFieldHeader call
	 * overwrites it.
	 */
	protected int itemCount;
	protected int dataFieldCount;
	protected int pageFieldCount;
	protected int rowItemCount;
	protected int colItemCount;
	
	/**
	 * When true, each field info record carries an extra name block (see readFieldInfo).
	 */
	protected boolean hasExtendedNames; 
	/**
	 * Holds the bytes of the record being collected plus any CONTINUE records after it. It is null
	 * outside readSharedData.
	 */
	protected byte[] continueBuffer = null;
	
	public PivotViewRecordReader(RecordStream recordStream, CalcSheet document, boolean hasExtendedNames){
		super(recordStream);
		
		this.document = document;
		this.hasExtendedNames = hasExtendedNames;
	}
	
	
	@Override
	public void execute() throws Exception{
		
		// The header is read from the record already loaded by the caller, so no readRecord
		// precedes it.
		readPivotViewHeader();
		
		/*
		 * fields
		 */
		for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
			PivotTableField field = readFieldHeader();
			
			for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
				PivotCacheString item = readItem();
				// Only type 0 items join the field; other types are read just to advance the
				// stream. A single hidden item marks the whole field as having hidden items.
				if(item.getItemType() == 0){
					field.addItem(item);
					if(item.isHidden())
						field.setHasHiddenItems(true);
				}
			}
			readFieldInfo(field);
			pivotTable.addField(field);
		}
		
		/*
		 * indexs
		 */
		if(rowFieldCount > 0)
			readIndexList(pivotTable.getColumnAxis(), rowFieldCount);
		
		if(colFieldCount > 0)
			readIndexList(pivotTable.getRowAxis(), colFieldCount);
		
		if(dataFieldCount > 0)
			readItemPairs(pivotTable.getPageAxis(), dataFieldCount);
		
		/*
		 *  DataFields
		 */
		for (int fieldIndex = 0; fieldIndex < pageFieldCount; fieldIndex++) {
			readDataField(pivotTable.getDataAxis());
		}
		
		/*
		 * CachedData
		 */
		if(rowItemCount != 0){
			// readSharedData starts by copying the current record, so the first data record must
			// be loaded here.
			context.readRecord();
			readSharedData(pivotTable.getColumnAxis(), rowItemCount);
		}
		if(colItemCount != 0){
			// When row items were read, readSharedData already stopped on the next non-CONTINUE
			// record. That record is already loaded, so reading again here would skip it.
			if(rowItemCount==0)
			{
				context.readRecord();
			}
			readSharedData(pivotTable.getRowAxis(), colItemCount);
		}
		
		// With no cached items, the names record still has to be loaded before readPivotViewNames
		// reads from it.
		if(rowItemCount == 0 && colItemCount==0){
			context.readRecord();
		}
			
		
		/*
		 * Names
		 */
		readPivotViewNames();
		
	}
	
	/**
	 * Reads the pivot view header.
	 */
	protected void readPivotViewHeader() {
		// The fields are read in fixed record order. Reserved and version words are read only to
		// advance the stream.
		int row = context.readRow();
		int rowLast = context.readRow();
		int col = context.readColumn();
		int colLast = context.readColumn();
		context.readUShort(); //header grbit
		context.readUShort(); //reserved 
		context.readUShort(); //reserved2
		int cacheId = context.readUShort();
		context.readUShort(); //dwVer
		int styleGrbit = context.readUShort();
		context.readUShort(); //reserved3 
		
		//View
		fieldCount = context.readUShort();
		rowFieldCount = context.readUShort();
		colFieldCount = context.readUShort();
		dataFieldCount = context.readUShort();
		pageFieldCount = context.readUShort();
		rowItemCount = context.readUShort();
		colItemCount = context.readUShort();
		int viewGrbit = context.readUShort();
		context.readUShort(); //dwTableVer
		int tableNameLen = context.readUShort();
		int dataCaptionLen = context.readUShort();
				
		PivotCacheList cacheRegistry = ((CalcDocument)document.getWorkbook()).getPivotCaches();
		PivotCache cache = cacheRegistry.getCache(cacheId);
		
		// The range is built from the first row and first column only, giving a single cell.
		CellRange rect = new CellRange(row, col, row, col);
		pivotTable = new PivotTable(cache, rect, document, null, false);
		// This must run after pivotTable exists, since it writes to the table info, and after the
		// counts above are read.
		updateFlags();

		cacheRegistry.register(cache);
		
		pivotTable.setOrientation( (byte)styleGrbit);
		
		PivotTableInfo viewStyle = pivotTable.getTableInfo();
		viewStyle.setFlags((short)viewGrbit);
		
		// Each string is preceded by a flag byte whose low bit is passed to readString. If reading
		// fails, the table gets the default name and no data caption.
		try{
			boolean flag = (context.readUByte() & 0x0001) == 0x0001;
			String tableName = context.readString(flag, tableNameLen).getString();
			
			flag = (context.readUByte() & 0x0001) == 0x0001; 
			String dataCaption = context.readString(flag, dataCaptionLen).getString();
			
			pivotTable.setName(tableName);
			pivotTable.setDataCaption(dataCaption);
		}catch(IOException e){
			pivotTable.setName(PivotUtil.getDefaultName());
			DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
		}
		
	}
	
	protected void updateFlags() {
		// Items count as not cached when an axis has fields but no items. For example,
		// rowFieldCount 2 with rowItemCount 0 clears the flag.
		if(rowFieldCount != 0 && rowItemCount == 0 ||
				colFieldCount != 0 && colItemCount == 0)
			pivotTable.getTableInfo().setItemsCached(false);
	}
	
	/**
	 * Reads a field header.
	 */
	protected PivotTableField readFieldHeader() throws IOException{
		context.readRecord();
		PivotTableField data = new PivotTableField();
		
		int n5 = context.readUShort();
		context.readUShort(); // unused
		int n2 = context.readUShort();
		// This sets the loop bound that execute uses for this field's item records.
		itemCount = context.readUShort();
		
		data.setFlags((short)n2);

		int stnLen = context.readUShort();
		// A length of 0xffff marks a missing name, and then no flag byte follows. A failed read
		// leaves the name unset, but the field is still returned.
		if (stnLen != 0xffff) {
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try {
				String name = context.readString(flag, stnLen).getString();
				data.setName(name);
			} catch (IOException e) {
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		data.setAxis((byte)n5);
		
		return data;
	}

	protected PivotCacheString readItem() throws IOException {
		context.readRecord();
		
		int type = 		context.readUShort();
		int grbit = 	context.readUShort();
		int itemIndex = context.readUShort();
		
		// The item type and flag word are narrowed to bytes. execute uses the type to decide
		// whether the item is kept.
		PivotCacheString data = new PivotCacheString((byte)type, itemIndex);
		data.setFlags((byte)grbit); 
				
		int k5 = context.readUShort();
		// Uses the same 0xffff no-name convention as the field header.
		if (k5 != 0xffff) {
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k5).getString();
				data.setName(name);
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}

		}

		return data;
	}

	protected void readFieldInfo(PivotTableField data) throws IOException {
		// Consumes one info record and copies its sort, auto-show, operator and flag values onto
		// the field already built from the header.
		context.readRecord();
		
		int listproto = context.readUShort();
		int oneOperator = context.readUByte();
		short showAllData = (short)context.readUByte();
		short sortFlag = (short)context.readUShort();

		short customAutoFlag = (short)context.readUShort();
		int grbit = context.readUShort();
		
		data.setListFlags(listproto);
		data.setOperator((byte)oneOperator);
		data.setShowAllData(showAllData);
		data.setSortFlags(sortFlag);
		data.setAutoShowFlags(customAutoFlag);
		data.setExtendedFlags((short)grbit);
		
		if(hasExtendedNames){
			// In the extended layout, a name length and two ints come before the optional name;
			// the ints are skipped.
			int sx = context.readUShort();
			context.readInt(); 
			context.readInt();
			if(sx != 0xffff){
				boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
				try{
					String name = context.readString(flag, sx).getString();
					data.setExtendedName(name);
				}catch(IOException e){
					DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
				}
			}
		}
	}
	
	protected void readIndexList(PivotAxis indexs, int k) throws IOException {
		// One record holds k field indexes, which are appended to the axis in order.
		context.readRecord();
		for (int i = 0; i < k; i++) {
			indexs.add((short)context.readUShort());
		}	
	}
	
	protected void readItemPairs(ItemIndexMap pairs, int k) throws IOException {
		context.readRecord();
		for (int i = 0; i < k; i++) {
			int id = context.readUShort();   // the page field
			int index = context.readUShort();  // the item shown, 0x7FFD for all
			context.readUShort(); //reserved 
			
			// Each entry is registered in the list and also mapped from field to shown item.
			pairs.add(id);
			pairs.put(id, index);
		}	
	}

	
	protected void readDataField(DataItemList pivotaddtional) throws IOException {
		context.readRecord();
		
		int index = context.readUShort();
		int grbitSub = context.readUShort();
		int brtBaseField = context.readUShort();
		int iBaseItem = context.readUShort(); 
		int numFmt = context.readUShort(); 
		int grbit = context.readUShort();
		int k6 = context.readUShort(); // 0xffff means no name
		
		// The item is added to the list before its name is read, so it is kept even when the name
		// cannot be read.
		PivotFieldItem data = new PivotFieldItem(index, (byte)grbitSub);
		data.setBaseField((byte)brtBaseField);
		data.setBaseItem(iBaseItem);
		data.setNumberFormat(numFmt);
		data.setFlags((short)grbit);
		
		pivotaddtional.add(data);
		
		if(k6 != 0xffff){
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k6).getString();
				if(data != null){
					data.setName(name);
				}
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
	}
	
	protected void appendContinueData(){
		// For example, a 10-byte record followed by a 4-byte CONTINUE gives a 14-byte buffer, with
		// the new bytes placed after the old ones.
		byte data[] = context.readBytes(context.getRecordLength());
		if(continueBuffer == null){
			continueBuffer = new byte[data.length];
			System.arraycopy( data, 0, continueBuffer, 0, data.length );
		} else {
			int fullLength = continueBuffer.length + data.length;
			byte temp[] = new byte[fullLength];
			System.arraycopy( continueBuffer, 0, temp, 0, continueBuffer.length );
			System.arraycopy( data, 0, temp, continueBuffer.length, data.length );
			continueBuffer = temp;
		}
	}
	
	/**
	 * Collects the current record and every CONTINUE record after it into one buffer. It then
	 * parses count items from that buffer into the axis and clears the buffer.
	 */
	protected void readSharedData(PivotAxis intem, int count) throws IOException{
		appendContinueData(); // data of the current record
		while(true){
			// Keeps loading records while they are CONTINUE. The first record of any other type is
			// left loaded for the caller.
			context.readRecord(); //search a continue Record
			if(context.getRecordType() == RecordReader.CONTINUE){
				appendContinueData();
			} else {
				break;
			}
		}
		
		// The axis's index count, filled earlier by readIndexList, is passed to the parser as the
		// maximum length.
		int maxLength = intem.getCount();
		
		ArrayList items = new ArrayList();
		new PivotItemListParser(continueBuffer, items, maxLength, count).readItems();
		
		((PivotRowAxis)intem).setItems(items);
		// Cleared so that the next axis starts with an empty buffer.
		continueBuffer = null;
	}
	
	protected void readPivotViewNames() throws IOException{
		// Reads from the record loaded at the end of execute, skipping the first word.
		context.readUShort();
		int k0 = context.readUShort();
		int k1 = context.readUShort(); 
		int k2 = context.readUShort();
		int k3 = context.readUShort();
		int k4 = context.readUShort();  
		int grbitTotalFormat = context.readUShort();
		int ixascBlankDefault = context.readUShort();  
		int ixascBlankLabel = context.readUShort(); 
		int k5 = context.readUShort(); 
		int k6 = context.readUShort(); 
		int k7 = context.readUShort(); 
		
		
		// The blank settings are applied before the strings, so they remain even if a string read
		// fails.
		PivotTableInfo attr = pivotTable.getTableInfo();
		attr.setBlankDefault(ixascBlankDefault);
		attr.setBlankLabel(ixascBlankLabel);
		
		// The strings follow in the order k0, k1, k2, k5, k6, k7, each present only when its
		// length is not 0xffff. No string is read here for lengths k3 and k4.
		if(k0 != 0xffff){
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k0).getString();
				attr.setAutoFormatName(name);
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		if(k1 != 0xffff){
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k1).getString();
				attr.setSecondaryName(name);
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		if(k2 != 0xffff){
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k2).getString();
				attr.setItemCaption(name);
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		if(k5 != 0xffff){
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k5).getString();
				attr.setFirstExtraText(name);
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		if(k6 != 0xffff){
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k6).getString();
				attr.setSecondExtraText(name);
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		if(k7 != 0xffff){
			boolean flag = (context.readUByte() & 0x0001) == 0x0001; 
			try{
				String name = context.readString(flag, k7).getString();
				attr.setThirdExtraText(name);
			}catch(IOException e){
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * @return the pivotTable
	 */
	public PivotTable getPivotView() {
		// Null until execute has run the header step.
		return pivotTable;
	}
    
}
