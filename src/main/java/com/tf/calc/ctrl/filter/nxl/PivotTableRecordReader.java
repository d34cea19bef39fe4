/*
 * Reads pivot cache records from a stream into a PivotCache, giving the base importer this
 * stream's layouts for fields, item counts and grouping. readPivotField picks a field kind from
 * its header and adds the built field to the cache. readGroupRange and readGroupLevel walk nested
 * records for grouped fields, keeping only records of the expected type.
 */
package com.tf.calc.ctrl.filter.nxl;

import com.tf.calc.ctrl.filter.biff.BiffPivotImporter;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.exception.PivotException;
import com.tf.calc.doc.pivot.GroupLevel;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotField;
import com.tf.calc.doc.pivot.RangeGroup;
import com.tf.cvcalc.ctrl.filter.biff.RecordSource;

import java.io.IOException;

public class PivotTableRecordReader extends BiffPivotImporter {

    public PivotTableRecordReader(RecordSource reader, PivotCache pt, CalcDocument doc) {
        super(reader, pt, doc);
    }
    
    @Override
    protected void readPivotField() throws IOException, PivotException {
        // Header layout: three shorts, a discarded short, three ints, then a length-prefixed
        // Unicode name.
        final int flags = reader.readUShort();
        final int index = reader.readUShort();
        final int order = reader.readUShort();
        reader.readUShort();        
        final int rowIndex = reader.readInt();
        final int colIndex = reader.readInt();   
        final int dataIndex = reader.readInt();         
        final String name = reader.readUnicodeString(
                reader.readUShort());
        // The next record is always read here, and when its type is 443 it is skipped before the
        // field is built.
        reader.readRecord();
        if (reader.getRecordType() == 443) {
            skipRecord();
        }

        // Kind is chosen in this order: bit 0x8000, then rowIndex 0, then colIndex 0, else
        // grouped. For example, flags 0x0001 with rowIndex 0 gives a data field, and rowIndex 3
        // with colIndex 0 gives a row field.
        final boolean isBasic = ((flags & 0x8000) == 0x8000);
        PivotField field = null;
        
        if (isBasic) {
            field = readBasicField(flags, name);
        } else if (rowIndex == 0) {
            field = readDataField(flags, dataIndex, name);
        } else if (colIndex == 0) {
            field = readRowField(flags, rowIndex, dataIndex, name);
        } else {
            field = readGroupedField(flags, rowIndex, colIndex, name);
        }
        // These setters run for every kind, so rowIndex and colIndex are stored even on basic
        // fields.
        field.setNumberFormat(index);
        field.setParentField(order);
        field.setOccurrences(rowIndex);
        field.setIndexToItems(colIndex);
        pivotCache.addField(field);
    }
    
    @Override
    protected int readItemCount() {
        reader.readUShort(); //unknown
        return reader.readInt();
    }
    
    @Override
    protected RangeGroup readGroupRange() throws IOException {
        RangeGroup rg = new RangeGroup();
        final int start = reader.readUByte();
        final int end = reader.readUByte();
        final int step = reader.readUByte();
        final int flags = reader.readUByte();
        // Bit 0 of the option byte says four more bytes follow before the levels; the whole byte
        // is also stored as the options.
        final boolean hasDateOption = (flags & 1) == 1;
        reader.readUShort(); //unknown
        final int levelCount = reader.readUShort();
        rg.setBaseMin(start);
        rg.setBaseMax(end);
        rg.setGroupUnits(step);
        rg.setOptions(flags);
        if (hasDateOption) {
            final int dateStart = reader.readUByte();
            final int dateEnd = reader.readUByte();
            final int dateStep = reader.readUByte();
            final int dateFlag = reader.readUByte();
            // The four extra bytes are stored in read order through these four setters.
            rg.setStartMin(dateStart);
            rg.setStartMax(dateEnd);
            rg.setEndMin(dateStep);
            rg.setEndMax(dateFlag);
        }
        // Each level takes its own record, and records of other types are consumed but still count
        // toward levelCount. A levelCount of 3 with types 242, other, 242 adds two levels.
        for (int i = 0; i < levelCount; i++) {
            reader.readRecord();
            if (reader.getRecordType() == 242) {
                rg.addLevel(readGroupLevel());
            }
        }
        return rg;
    }
    
    @Override
    protected GroupLevel readGroupLevel() throws IOException {
        GroupLevel level = new GroupLevel();
        final int itemNumber = reader.readUShort();
        final int parentLevel = reader.readUShort();
        final int groupItemCount = reader.readUShort();
        int itemCount = reader.readInt();
        level.setItemNumber(itemNumber);
        level.setParentLevel(parentLevel);
        level.setGroupItemCount(groupItemCount);
        // Item indexes follow the same pattern: itemCount records are read, and only those of type
        // 245 add an index.
        for (int i = 0; i < itemCount; i++) {
            reader.readRecord();
            if (reader.getRecordType() == 245) {
                level.addItemIndex(readItemIndex());
            }
        }
        return level;
    }
    
    @Override
    protected int readItemIndex() {
        return reader.readInt();
    }

}
