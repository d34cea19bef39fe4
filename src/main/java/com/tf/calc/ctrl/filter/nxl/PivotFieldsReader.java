/*
 * Parses a pivot table view from the record stream into a PivotTable on the given sheet. The
 * header sets the inherited field, row, column, data and page counts, finds the table's cache in
 * the workbook by id, and reads the table name and data caption. Field headers, items and shared
 * axis data are each read from their own record, which each method moves to with readRecord before
 * reading. Failed string reads are logged and leave names unset or at a default instead of
 * aborting.
 */
package com.tf.calc.ctrl.filter.nxl;

import com.tf.calc.ctrl.filter.biff.PivotViewRecordReader;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.pivot.PivotAxis;
import com.tf.calc.doc.pivot.PivotRowAxis;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheList;
import com.tf.calc.doc.pivot.PivotCacheString;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.PivotTableField;
import com.tf.calc.doc.pivot.PivotUtil;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.ctrl.filter.tablewriter.NxlPivotCacheReader;
import com.tf.cvcalc.doc.CellRange;

import java.io.IOException;
import java.util.ArrayList;

public class PivotFieldsReader extends PivotViewRecordReader {

    public PivotFieldsReader(RecordStream reader, CalcSheet sheet, boolean earlierBiff) {
        super(reader, sheet, earlierBiff);
    }

    @Override
    protected void readPivotViewHeader() {
        // Values are read in fixed record order, and the unnamed reads only step past values this
        // reader does not use, so removing one shifts every later field.
        final int dataRow = context.readInt();
        context.readInt();
        final int dataCol = context.readUShort();
        context.readUShort();
        context.readInt();
        context.readInt();
        context.readUShort();
        final int cacheId = context.readUShort();
        context.readUShort();
        final int ptOrien = context.readUShort(); //row and col's orientation
        context.readUShort();
        
        // These counts go into inherited fields rather than locals, so the reader's other methods
        // see them once the header is read.
        fieldCount = context.readUShort();
        rowFieldCount = context.readUShort();
        colFieldCount = context.readUShort();
        dataFieldCount = context.readUShort();
        pageFieldCount = context.readUShort();
        rowItemCount = context.readInt();
        colItemCount = context.readUShort();
        final int pivotStyle = context.readUShort();
        context.readUShort();
        final int ptNameLen = context.readUShort();
        final int ptDataLen = context.readUShort();
        
        //find a pivot table cache
        PivotCacheList pivotCaches = ((CalcDocument)document.getWorkbook()).getPivotCaches();
        // The cache is looked up by the id stored in the header, so it must already be in the
        // workbook's cache list when the view is read.
        PivotCache cache = pivotCaches.getCache(cacheId);
        // The table is anchored to a single-cell range at the data row and column.
        CellRange range = new CellRange(dataRow, dataCol, dataRow, dataCol);
        pivotTable = new PivotTable(cache, range, document, null, false);
        updateFlags();
        pivotCaches.register(cache);
        pivotTable.setOrientation((byte)ptOrien);
        pivotTable.getTableInfo().setFlags((short)pivotStyle);
        try {
            // Each string is preceded by an option byte whose low bit selects Unicode or byte
            // characters.
            boolean isUnicode = (context.readUByte() & 1) == 1 ? true : false;
            String ptName = context.readString(isUnicode, ptNameLen).getString();
            isUnicode = (context.readUByte() & 1) == 1 ? true : false;
            String ptData = context.readString(isUnicode, ptDataLen).getString();
            pivotTable.setName(ptName);
            pivotTable.setDataCaption(ptData);
        } catch (IOException e) {
            // Both strings are read before either is set, so a failure in either leaves the data
            // caption unset and gives the table a default name.
            pivotTable.setName(PivotUtil.getDefaultName());
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
    }

    @Override
    protected PivotTableField readFieldHeader() throws IOException {
        // Moves to the field's own record before reading any value from it.
        context.readRecord();
        PivotTableField field = new PivotTableField();
        final int fOption = context.readUShort();
        context.readUShort();
        final int fInx = context.readUShort();
        itemCount = context.readInt();
        // The third value read, not the first, becomes the field's flags; the first becomes its
        // axis at the end.
        field.setFlags((short)fInx);
        final int nameLen = context.readUShort();
        // A length of 0xFFFF means no name is stored, so neither the option byte nor any
        // characters are read and setName is not called.
        if (nameLen != 0xFFFF) {
            boolean isUnicode = (context.readUByte() & 1) == 1 ? true : false;
            try {
                field.setName(context.readString(isUnicode, nameLen).getString());
            } catch (IOException e) {
                DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            }
        }
        field.setAxis((byte)fOption);
        return field;
    }
    
    @Override
    protected PivotCacheString readItem() throws IOException {
        context.readRecord();
        final int fSourceItemType = context.readUShort();
        final int fFlags = context.readUShort();
        final int fSourceItemIndex = context.readInt();
        PivotCacheString item = new PivotCacheString((byte)fSourceItemType, fSourceItemIndex);
        // The cast keeps only the low 8 bits of the 16-bit flags value.
        item.setFlags((byte)fFlags);
        final int nameLen = context.readUShort();
        if (nameLen != 0xFFFF) {
            boolean isUnicode = (context.readUByte() & 1) == 1 ? true : false;
            try {
                item.setName(context.readString(isUnicode, nameLen).getString());
            } catch (IOException e) {
                DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            }
        }
        return item;
    }
    
    @Override
    protected void readSharedData(PivotAxis ft, int sourceColumn) throws IOException {
        // Bytes left in the current record are captured before readRecord is called, so they come
        // from the record current on entry.
        continueBuffer = context.readBytes(context.getRecordLength());
        context.readRecord();
        int count = ft.getCount();
        ArrayList list = new ArrayList();
        // The axis count and source column are passed along with the buffer, and decoded items
        // collect in list. ft must be a PivotRowAxis, or the cast below throws ClassCastException.
        new NxlPivotCacheReader(continueBuffer, list, count, sourceColumn).readItems();
        ((PivotRowAxis)ft).setItems(list);
        continueBuffer = null;
    }
    
}
