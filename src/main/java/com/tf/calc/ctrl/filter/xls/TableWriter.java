/*
 * Serializes a pivot table as a fixed sequence of BIFF records through the shared XlsWriter. Each
 * record is built with startRecord, sequential writes and flushRecord, except the layout record,
 * which is assembled in memory and handed to writeRecordData. writePivotTable is the only public
 * method and fixes the record order. The private writers each emit one record from the table, its
 * view settings, table info and cache. Before the field records, each field's axis flags are
 * rebuilt from the page, column, row and data axes, and most strings go out as a 16-bit character
 * count (0xFFFF when null) followed later in the record by the text.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.pivot.PivotViewSettings;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.pivot.PivotAxis;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheField;
import com.tf.calc.doc.pivot.PivotCacheList;
import com.tf.calc.doc.pivot.PivotCacheString;
import com.tf.calc.doc.pivot.PivotTableField;
import com.tf.calc.doc.pivot.PivotFieldItem;
import com.tf.calc.doc.pivot.PivotItemFlags;
import com.tf.calc.doc.pivot.ItemIndexMap;
import com.tf.calc.doc.pivot.PivotRowAxis;
import com.tf.calc.doc.pivot.PivotSource;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.PivotTableInfo;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.biff.CollectionMarker;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.filter.FilterConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class TableWriter implements CollectionMarker, FilterConstants {
    
    /**
     * Holds the record buffer that every method writes into; one record is open at a time, between
     * startRecord and flushRecord.
     */
    private XlsWriter writer;
    
    public TableWriter(XlsWriter writer) {
        this.writer = writer;
    }

    /**
     * Resets every field's axis to 0, then adds one bit for each axis the field appears on, in
     * page, column, row, data order.
     */
    private void clearFieldFlags(PivotTable table) {
        for(int i = 0, size = table.getFieldCount(); i < size; i++) {
            PivotTableField field = table.getField(i);
            field.setAxis((byte)0);
        }
        setFieldAxis(table.getPageAxis().getIndexes(), (byte) 0, table);
        setFieldAxis(table.getColumnAxis().getIndexes(), (byte) 1, table);
        setFieldAxis(table.getRowAxis().getIndexes(), (byte) 2, table);
        setFieldAxis(table.getDataAxis().getIndexes(), (byte) 3, table);
    }
    
    /**
     * Adds the mapped flag to each listed field; an index of -2 is skipped and never looked up,
     * and any other index must be a valid field position.
     */
    private void setFieldAxis(List listIndexes, byte axisFlag, PivotTable table) {
        for(Iterator it = listIndexes.iterator(); it.hasNext(); ) {
            Integer index = (Integer) it.next();
            int fieldIndex = index.intValue();
            if(fieldIndex == -2) continue;
            PivotTableField field = table.getField(fieldIndex);
            field.addAxisFlag(mapAxisFlag(axisFlag));
        }
    }
    
    // axis: 0 page, 1 column, 2 row, 3 data
    private byte mapAxisFlag(byte axisFlag) {
        // Column, row, page and data map to bits 1, 2, 4 and 8; any other value gives 0. E.g. the
        // row axis (2) maps to 2 and the page axis (0) to 4.
        int flag = 0;
        switch(axisFlag) {
        case 1: flag = 1; break;
        case 3: flag = 8; break;
        case 0: flag = 4; break;
        case 2: flag = 2; break;
        default: break;
        }
        return (byte) flag;
    }
    
    /**
     * Record 0x00B0
     * 
     * For each field:
     *     - Record 0x00B1
     *     - Record 0x00B2 for each item and for each raw data byte
     *     - Record 0x0100
     * 
     * Record 0x00B4 ( col labels )
     * 
     * Record 0x00B4 ( row labels )
     * 
     * Record 0x00B6 ( page labels, if any )
     * 
     * Record 0x00C5 for each data axis item
     * 
     * Record 0x00B5 ( col layout, row layout )
     * 
     * Record 0x00F1
     * 
     * Record 0x0802
     * 
     * Record 0x0803
     * 
     * Record 0x0810
     * 
     * Record 0x0864 ( three records )
     * 
     * @param table
     * @throws IOException
     */
    public void writePivotTable(PivotTable table) throws IOException {
        // The 0x00B0 header comes first; it reads axis counts and layout sizes, not the field
        // flags set next.
        writePivotCacheHeader(table);
        // Axis flags are rebuilt before any field record is written.
        clearFieldFlags(table);
            
        for(int i = 0, size = table.getFieldCount(); i < size; i++) {
            PivotTableField field = table.getField(i);
            writeCacheFieldRecord(field);
            
            // Raw-data records follow the string items only for fields that have items; a field
            // with none gets only its 0x00B1 and 0x0100 records.
            if(field.getItemCount() > 0) {
                for(int j = 0, itemCount = field.getItemCount(); j < itemCount; j++) {
                    PivotCacheString item = field.getItem(j);
                    writeCacheStringRecord(item);
                }
                byte[] rawData = field.getRawData();
                for(int k = 0; k < rawData.length; k++) {
                    writeByteItemRecord(rawData[k]);
                }
            }
                
            writeCacheFieldInfo(field);
        }
        
        PivotRowAxis colAxis = table.getColumnAxis();
        PivotRowAxis rowAxis = table.getRowAxis();
        // Column list before row list, the same order as the header's column and row counts.
        writeIntegerList(colAxis);
        writeIntegerList(rowAxis);
        // The column and row lists emit nothing when empty; the page fields (SXPI) only if any.
        if(table.getPageAxis().getCount() != 0)
            writeItemIndexes(table.getPageAxis());
        // One 0x00C5 record per data-axis item, in list order.
        List items = table.getDataAxis().getItems();
        Iterator iter = items.iterator();
        while(iter.hasNext()) {
            PivotFieldItem item = (PivotFieldItem) iter.next();
            writeFieldItemRecord(item);
        }
        // Column layout first, then row layout, the same order as the header's two layout counts.
        writeFieldLayout(colAxis, colAxis.getLayoutItems());
        writeFieldLayout(rowAxis, rowAxis.getLayoutItems());
        
        // 0x00F1, 0x0802, 0x0803 (data-range sources only) and 0x0810 follow the layouts in this
        // order.
        writeViewStrings(table);
        writeViewHeader(table);
        writeDataFieldRecord(table.getCache().getSource());
        writeTitleRecord(table);

        // Ends with the three 0x0864 records.
        writeTrailerRecords(table);
    }
    
    /**
     * Record 2051 (0x0803) is written only when the source type is 2; that source is then cast to
     * PivotCacheField, so any type-2 source must be one. The id repeats as the first body field.
     */
    private void writeDataFieldRecord(PivotSource source) throws IOException {
        if(source.getType() != 2)
            return;
        PivotCacheField field = (PivotCacheField) source;
        writer.startRecord((short) 2051);
        writer.writeInt16(2051);
        writer.writeInt16(0);
        // After the 16-bit field id, every field is fixed: 131072 (0x00020000) as 32 bits, bytes
        // 2, 2 and 0, three zero bytes and five zero 16-bit fields.
        writer.writeInt16(field.getId());
        writer.writeInt(131072);
        writer.writeInt16(0);
        writer.writeLowByte(2);
        writer.writeLowByte(2);
        writer.writeLowByte(0);
        writer.writeBytes(new byte[3]);
        writer.writeInt16(0);
        writer.writeInt16(0);
        writer.writeInt16(0);
        writer.writeInt16(0);
        writer.writeInt16(0);
        writer.flushRecord();
    }
    
    private void writePivotCacheHeader(PivotTable table) throws IOException {
        // 176 is 0x00B0.
        writer.startRecord((short) 176);
        
        PivotViewSettings viewSettings = table.getViewSettings();
        CellRange body = viewSettings.getBodyArea();
        
        // Body area rows first, then columns, each as 16 bits.
        writer.writeInt16(body.getFirstRow());
        writer.writeInt16(body.getLastRow());
        writer.writeInt16(body.getFirstColumn());
        writer.writeInt16(body.getLastColumn());
        
        CellRange tableArea = viewSettings.getTableArea();
        PivotRowAxis cAxis = table.getColumnAxis();
        PivotRowAxis rAxis = table.getRowAxis();
        // Picks the first data row. With row fields it is one below the column header area's first
        // row; with only column fields, one below the row header area's first row; otherwise the
        // table area's first row. E.g. 2 row fields and a column header area starting at row 5
        // give 6.
        int firstDataRow = 0;
        if(rAxis.getCount() != 0)
            firstDataRow = viewSettings.getColumnHeaderArea().getFirstRow() + 1;
        else if(cAxis.getCount() != 0)
            firstDataRow = viewSettings.getRowHeaderArea().getFirstRow() + 1;
        else
            firstDataRow = viewSettings.getTableArea().getFirstRow();
        writer.writeInt16(firstDataRow);
        writer.writeInt16(tableArea.getFirstRow());
        writer.writeInt16(tableArea.getFirstColumn());
        // Position of this table's cache in the book's list; -1 when it is absent.
        writer.writeInt16(indexOfPivotCache(table.getCache()));
        writer.writeInt16(0);
        writer.writeInt16((int) table.getTotalSize());
        writer.writeInt16(0xffff);
        writer.writeInt16(table.getFieldCount());
        writer.writeInt16(cAxis.getCount());
        writer.writeInt16(rAxis.getCount());
        writer.writeInt16(table.getPageAxis().getCount());
        writer.writeInt16(table.getDataAxis().getDataFieldCount());  //data field item count
        writer.writeInt16(cAxis.getLayoutItems().size());
        writer.writeInt16(rAxis.getLayoutItems().size());
        writer.writeInt16((int) table.getTableInfo().getFlags());
        writer.writeInt16(0x01);
        
        String tableName = table.getName();
        String srcName = table.getSourceName();
        // Both lengths come before both strings; name and source name must be non-null, since
        // length() is called on each.
        writer.writeInt16(tableName.length());
        writer.writeInt16(srcName.length());
        writer.writeFormattedString(new RichText(tableName, null, -1, -1), writer.getEncodingName(), 0, false);    //name string
        writer.writeFormattedString(new RichText(srcName, null, -1, -1), writer.getEncodingName(), 0, false);   //sourceName string
        writer.flushRecord();
    }
    
    private void writeCacheFieldRecord(PivotTableField field) throws IOException {
        // 177 is 0x00B1.
        writer.startRecord((short) 177);
        writer.writeInt16((int) field.getOffset());     //offset
        // getRawData must not return null here, because its length is read directly.
        writer.writeInt16(field.getRawData().length);    //raw data length
        writer.writeInt16((int) field.getLength());
        List indexes = field.getItemIndexes();
        // Sum of index entries and raw bytes, but 0 when the field has no item indexes, even if it
        // has raw data; e.g. 3 indexes and 2 raw bytes give 5.
        int count = (indexes == null) ? 0 : indexes.size();
        if(count != 0)
            count += field.getRawData().length;
        writer.writeInt16(count);
        String name = field.getName();
        // A null name writes 0xFFFF and no text.
        if(name == null) {
            writer.writeInt16(0xffff);  //cch length
        } else {
            writer.writeInt16(name.length());   //cch length
            writer.writeFormattedString(new RichText(name, null, -1, -1), writer.getEncodingName(), 0, false);
        }
        writer.flushRecord();
    }

    private void writeCacheStringRecord(PivotCacheString item) throws IOException {
        // 178 is 0x00B2, one record per string item.
        writer.startRecord((short) 178);
        writer.writeInt16((int) item.getItemType());
        writer.writeInt16(item.getRecordOffset());
        writer.writeInt16(item.getIndex());
        String value = item.getValue();
        if(value == null) {
            writer.writeInt16(0xffff);  //cch
        } else {
            writer.writeInt16(value.length());  //cch
            writer.writeFormattedString(new RichText(value, null, -1, -1), writer.getEncodingName(), 0, false);
        }
        writer.flushRecord();
    }
    
    /**
     * write a single raw data byte of the field
     * 
     */
    private void writeByteItemRecord(byte value) throws IOException {
        // Shares id 178 with the string items. The byte is sign-extended to an int, so 0x85 is
        // passed as -123. The first field is followed by 0, 0xFFFF and 0xFFFF.
        writer.startRecord((short) 178);
        writer.writeInt16((int) value);
        writer.writeInt16(0);
        writer.writeInt16(0xffff);
        writer.writeInt16(0xffff);
        writer.flushRecord();
    }

    private void writeCacheFieldInfo(PivotTableField field) throws IOException {
        // 256 is 0x0100.
        writer.startRecord((short) 256);
        writer.writeInt16(field.getFieldIndex());  //field index
        writer.writeLowByte(field.getSortOrder());
        writer.writeLowByte(field.getPageFlags());
        writer.writeInt16((int) field.getDataOffset()); //data offset
        writer.writeInt16((int) field.getDataSize());    //data size
        writer.writeInt16(field.getExtendedFlags());
        // The caption length goes before the two zero 32-bit fields, while the caption text comes
        // after them.
        String caption = field.getCaption();
        if(caption == null) {
            writer.writeInt16(0xffff);
        } else {
            writer.writeInt16(caption.length());
        }
        writer.writeInt(0);
        writer.writeInt(0);
        if(caption != null)
            writer.writeFormattedString(new RichText(caption, null, -1, -1), writer.getEncodingName(), 0, false);
        writer.flushRecord();
    }
    
    /**
     * Record 180 (0x00B4) holds one 16-bit field index per axis entry, in axis order.
     */
    private void writeIntegerList(PivotAxis axis) throws IOException {
        int count = axis.getCount();
        if(count == 0)
            return;
        writer.startRecord((short) 180);
        for(int i = 0; i < count; i++) {
            writer.writeInt16(axis.getIndex(i).intValue());
        }
        writer.flushRecord();
    }

    /**
     * @param item
     * @throws IOException
     */
    private void writeFieldItemRecord(PivotFieldItem item) throws IOException {
        // 197 is 0x00C5.
        writer.startRecord((short) 197);
        writer.writeInt16(item.getItemIndex());    //item index
        writer.writeInt16((int) item.getFirstOffset()); //first Offset
        writer.writeInt16((int) item.getLastOffset());  //last Offset
        writer.writeInt16(item.getCount());
        writer.writeInt16(item.getBaseItem());  //item flags
        writer.writeInt16(item.getFlags());
        String stringValue = item.getValue();
        if(stringValue == null) {
            writer.writeInt16(0xffff);
        } else {
            writer.writeInt16(stringValue.length());
            writer.writeFormattedString(new RichText(stringValue, null, -1, -1), writer.getEncodingName(), 0, false);
        }
        writer.flushRecord();
    }
    
    /**
     * Appends the low 16 bits, low byte first; any exception is logged and not rethrown.
     */
    private void writeShortToStream(ByteArrayOutputStream baos, int item) {
        try {
            baos.write(item & 0xff);
            baos.write((item >> 8) & 0xff);
        } catch (Exception e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
    }
    
    private void writeFieldLayout(PivotAxis axis, List indexes) throws IOException {
        //if indexes is empty list, we don't have to write any data.
        if(indexes.size() == 0) {return;}
        
        // The body is assembled in memory and passed whole to writeRecordData rather than written
        // through startRecord.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each entry has one value slot per field on the axis; prevValues keeps the slots written
        // by earlier grand-total entries for reuse.
        int valueSize = axis.getCount();
        int[] prevValues = new int[valueSize];
        
        boolean hasPreviousContinuation = false;
        
        for(Iterator it = indexes.iterator(); it.hasNext(); ) {
            PivotItemFlags flags = (PivotItemFlags) it.next();
            
            // Each entry starts with four 16-bit fields (position, axis type, view code and
            // flags), followed by its value slots.
            byte ibAxisType = flags.getAxisType();
            short ibitemitem = flags.getIndex();
            
            // The first continuation entry after a non-continuation entry starts at position 0.
            if(!hasPreviousContinuation && flags.isContinuation()) {
                ibitemitem = 0;
            }
            
            // View code: a grand total gives the axis field count, a blank 0 and a sum 1. An item
            // ref gives index+1, or the field count when it is the first continuation. Anything
            // else stays -1 and is written as FF FF.
            int ibView = -1;
            if(flags.isGrandTotal()) {
                ibView = valueSize;
            } else if(flags.isBlankItem()) {
                ibView = 0;
            } else if(flags.isSumItem()) {
                ibView = 1;
            } else if(flags.isItemRef()) {
                if(!hasPreviousContinuation && flags.isContinuation()) {
                    ibView = (short) valueSize;
                } else {
                    ibView = ibitemitem + 1;
                }
            }
            
            //begin write
            writeShortToStream(baos, ibitemitem);
            writeShortToStream(baos, ibAxisType);
            writeShortToStream(baos, ibView);
            writeShortToStream(baos, flags.getFlags());
            int[] values = flags.getValues();
            // A grand total copies values from its position onward, so slot ibitemitem takes
            // values[0], and refreshes prevValues there; earlier slots repeat prevValues. An item
            // ref fills only its own slot, or as a continuation the last slot with values[0] and
            // the rest with 0x7FFF; it leaves prevValues unchanged. E.g. with 2 slots, a grand
            // total at 0 with {3,5} writes 3,5, and a following item ref at 1 with {7} writes 3,7.
            for(int i = 0; i < valueSize; i++) {
                if(flags.isGrandTotal()) {
                    if(i >= ibitemitem) {
                        writeShortToStream(baos, values[i - ibitemitem]);
                        prevValues[i] = values[i - ibitemitem];
                    } else {
                        writeShortToStream(baos, prevValues[i]);
                    }
                } else if(flags.isItemRef()) {
                    if(flags.isContinuation()) {
                        if(i == valueSize - 1) {
                            writeShortToStream(baos, values[0]);
                        } else {
                            writeShortToStream(baos, 0x7fff);
                        }
                    } else {
                        if(i == ibitemitem) {
                            writeShortToStream(baos, values[i - ibitemitem]);
                        } else {
                            writeShortToStream(baos, prevValues[i]);
                        }
                    }
                } else if(flags.isSumItem() || flags.isBlankItem()) {
                    writeShortToStream(baos, 0);
                }
            }
            
            // Carries this entry's continuation state over to the next entry.
            hasPreviousContinuation = flags.isContinuation();
        }
        
        // 181 is 0x00B5, one record per non-empty axis layout.
        writer.writeRecordData((short) 181, baos.toByteArray());
    }
    
    private void writeItemIndexes(ItemIndexMap itemOrder) throws IOException {
        // 182 is 0x00B6, three 16-bit fields per page entry.
        writer.startRecord((short) 182);
        
        List orderIndexes = itemOrder.getItemOrder();
        for(int i = 0; i < itemOrder.getCount(); i++) {
            int index = itemOrder.getFieldIndex(i);
            // The sort value is looked up by field index, while the order value is taken by
            // position i; getItemOrder must hold at least getCount entries.
            int flags = itemOrder.getSortValue(index);
            int value = ((Integer) orderIndexes.get(i)).intValue();
            
            writer.writeInt16(index);
            writer.writeInt16(flags);
            writer.writeInt16(value);
        }
        writer.flushRecord();
    }
    
    private void writeViewStrings(PivotTable table) throws IOException {
        PivotTableInfo tableInfo = table.getTableInfo();
        String rowTitle = tableInfo.getRowTitle();
        String colTitle = tableInfo.getColumnTitle();
        String dataFieldTitle = tableInfo.getDataTitle();
        String pageFieldTitle = tableInfo.getPageTitle();
        String errorValue = tableInfo.getErrorValue();
        String emptyValue = tableInfo.getEmptyValue();
        
        // 241 is 0x00F1.
        writer.startRecord((short) 241);
        writer.writeInt16(0);
        
        // Lengths for the row, column and data titles, 0xFFFF when null.
        writer.writeInt16(rowTitle == null ? 0xffff : rowTitle.length());
        writer.writeInt16(colTitle == null ? 0xffff : colTitle.length());
        writer.writeInt16(dataFieldTitle == null ? 0xffff : dataFieldTitle.length());
        
        writer.writeInt16(0);
        
        PivotViewSettings viewSettings = table.getViewSettings();
        writer.writeInt16(viewSettings.getPageRowCount());
        writer.writeInt16(viewSettings.getPageColumnCount());
        writer.writeInt16(tableInfo.getRowFlags());
        writer.writeInt16(tableInfo.getColumnFlags());
        
        // Lengths for the page title, error string and empty string follow the page and flag
        // fields.
        writer.writeInt16(pageFieldTitle == null ? 0xffff : pageFieldTitle.length());
        writer.writeInt16(errorValue == null ? 0xffff : errorValue.length());
        writer.writeInt16(emptyValue == null ? 0xffff : emptyValue.length());
        
        // Only non-null strings are appended, in the same order as their lengths, so a reader must
        // skip those marked 0xFFFF.
        if(rowTitle != null)
            writer.writeFormattedString(new RichText(rowTitle, null, -1, -1), writer.getEncodingName(), 0, false);
        if(colTitle != null)    
            writer.writeFormattedString(new RichText(colTitle, null, -1, -1), writer.getEncodingName(), 0, false);
        if(dataFieldTitle != null)
            writer.writeFormattedString(new RichText(dataFieldTitle, null, -1, -1), writer.getEncodingName(), 0, false);
        if(pageFieldTitle != null)
            writer.writeFormattedString(new RichText(pageFieldTitle, null, -1, -1), writer.getEncodingName(), 0, false);
        if(errorValue != null)
            writer.writeFormattedString(new RichText(errorValue, null, -1, -1), writer.getEncodingName(), 0, false);
        if(emptyValue != null)
            writer.writeFormattedString(new RichText(emptyValue, null, -1, -1), writer.getEncodingName(), 0, false);
        writer.flushRecord();
    }
    
    /**
     * @param table
     * @throws IOException
     */
    private void writeViewHeader(PivotTable table) throws IOException {
        // 2050 is 0x0802; the id repeats as the first body field.
        writer.startRecord((short) 2050);
        writer.writeInt16(2050);
        writer.writeInt16(0);
        writer.writeInt16(1);
        
        PivotCache cache = table.getCache();
        int flags = 0;
        // Bit 0 is save-data and bit 1 refresh-on-load; both set gives 3.
        flags = flags | ((cache.isSaveData()) ? 0x1 : 0x0);
        flags = flags | ((cache.isRefreshOnLoad()) ? 0x2 : 0x0);
        writer.writeInt16(flags);
        writer.writeInt(0x02);
        
        writer.writeLowByte(2);
        writer.writeLowByte(0);
        writer.writeLowByte(0x10);
        writer.writeLowByte(0x00);
        
        String tableName = table.getName();
        // The name must be non-null; its length goes just before the text, and a zero 16-bit field
        // follows it.
        writer.writeInt16(tableName.length());
        writer.writeFormattedString(new RichText(tableName, null, -1, -1), writer.getEncodingName(), 0, false);
        
        writer.writeInt16(0);
        writer.flushRecord();
    }
    
    /**
     * writes the data field name of the table.
     */
    private void writeTitleRecord(PivotTable table) throws IOException {
        // 2064 is 0x0810, repeated in the first body field.
        writer.startRecord((short) 2064);
        writer.writeInt16(0x810);
        writer.writeInt16(0);
        writer.writeInt(0);
        writer.writeInt(table.getTableInfo().getStatus());
        writer.writeInt16(1);
        String dataFieldName = table.getTableInfo().getDataFieldName();
        // A null data field name writes length 0 and a single zero byte where the text would go.
        int length = (dataFieldName != null) ? dataFieldName.length() : 0;
        writer.writeInt16(length);
        if(dataFieldName != null)
            writer.writeFormattedString(new RichText(dataFieldName, null, -1, -1), writer.getEncodingName(), 0, false);
        else
            writer.writeLowByte(0);
        writer.flushRecord();
    }
    
    /**
     * Linear search with equals that returns the first match, or -1. getBook must return a
     * CalcDocument, or the cast throws ClassCastException.
     */
    private int indexOfPivotCache(PivotCache cache) {
        int index = -1;
        CalcDocument book = (CalcDocument) writer.getBook();
        PivotCacheList list = book.getPivotCaches();
        for(int i = 0; i < list.size(); i++) {
            if(list.getCache(i).equals(cache)) {
                index = i; break;
            }
        }
        return index;
    }

    private void writeTrailerRecords(PivotTable table) throws IOException {
        // Three 0x0864 records in this fixed order.
        writeSheetNameRecord(table);
        writeRangeRecord(table);
        writeEndRecord(table);
    }
    
    /**
     * SXAddl in MS Document
     */
    private void writeSheetNameRecord(PivotTable table) throws IOException {
        // 2148 is 0x0864; writing it with writeInt also puts two zero bytes after the id.
        writer.startRecord((short) 2148);
        writer.writeInt(2148);
        writer.writeLowByte(0);
        writer.writeLowByte(0);
        String tableName = table.getName();
        // The character count is written twice: once as 32 bits after the two zero bytes, and
        // again as 16 bits after a zero field.
        int cch = tableName.length();
        writer.writeInt(cch);
        writer.writeInt16(0);
        writer.writeInt16(cch);
        writer.writeFormattedString(new RichText(tableName, null, -1, -1), writer.getEncodingName(), 0, false);
        writer.flushRecord();
    }
    
    private void writeRangeRecord(PivotTable table) throws IOException {
        writer.startRecord((short) 2148);
        writer.writeInt(2148);
        
        PivotTableInfo tableInfo = table.getTableInfo();
        writer.writeLowByte(0);
        // The second byte is 2 here, against 0 in the sheet name record and 0xFF in the end
        // record.
        writer.writeLowByte(2);
        writer.writeLowByte(tableInfo.getFormatCode());
        writer.writeInt16(tableInfo.getVersion10Flags());
        writer.writeLowByte(0);
        writer.writeInt16(0);
        writer.flushRecord();
    }
    
    private void writeEndRecord(PivotTable table) throws IOException {
        writer.startRecord((short) 2148);
        writer.writeInt(2148);
        writer.writeLowByte(0);
        // -1 passed through writeLowByte is stored as 0xFF.
        writer.writeLowByte(-1);    //record type
        byte[] reserved = new byte[6];
        // Six zero bytes end the record.
        writer.writeBytes(reserved);
        writer.flushRecord();
    }
}
