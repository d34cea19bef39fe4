/*
 * Reads one pivot cache from a sequence of BIFF records and fills the given PivotCache with its
 * name, fields, groups and row values. execute calls readPivotCache, which reads a header record,
 * then a second header record, then the item group records, then one definition per pivot field.
 * Last, it reads either the row table or, for a type 1 source, loads the cache from the document.
 * Every read method works on the current record through the shared reader: readRecord moves to the
 * next record and the typed reads consume its bytes in order, so the calls must follow the record
 * layout exactly. Fields are classified by flag and count values, and the helper readers pull in
 * as many following records as their counts say.
 */
package com.tf.calc.ctrl.filter.biff;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.exception.PivotException;
import com.tf.calc.doc.pivot.FieldGroup;
import com.tf.calc.doc.pivot.GroupEntry;
import com.tf.calc.doc.pivot.GroupLevel;
import com.tf.calc.doc.pivot.PivotFormula;
import com.tf.calc.doc.pivot.PivotBasicField;
import com.tf.calc.doc.pivot.PivotBlankItem;
import com.tf.calc.doc.pivot.PivotBooleanItem;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheField;
import com.tf.calc.doc.pivot.PivotCacheRecords;
import com.tf.calc.doc.pivot.PivotColumnField;
import com.tf.calc.doc.pivot.PivotField;
import com.tf.calc.doc.pivot.PivotFieldGroup;
import com.tf.calc.doc.pivot.PivotFormattedItem;
import com.tf.calc.doc.pivot.PivotFormulaItem;
import com.tf.calc.doc.pivot.PivotGroupField;
import com.tf.calc.doc.pivot.PivotItem;
import com.tf.calc.doc.pivot.PivotItemField;
import com.tf.calc.doc.pivot.PivotItemList;
import com.tf.calc.doc.pivot.PivotNumberItem;
import com.tf.calc.doc.pivot.PivotRowField;
import com.tf.calc.doc.pivot.PivotSource;
import com.tf.calc.doc.pivot.PivotStringItem;
import com.tf.calc.doc.pivot.PivotUtil;
import com.tf.calc.doc.pivot.RangeGroup;
import com.tf.cvcalc.base.format.DecimalNumber;
import com.tf.cvcalc.ctrl.filter.biff.PivotFormulaParser;
import com.tf.cvcalc.ctrl.filter.biff.RecordSource;
import com.tf.cvcalc.doc.filter.FilterImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Imports a pivot cache from BIFF records.
 *
 */
public class BiffPivotImporter implements FilterImporter {
    
    /** The reader. */
    protected RecordSource reader;
    
    /** The pivot cache. */
    protected PivotCache pivotCache;
    
    /** The document. */
    protected CalcDocument document;
    
    
    
    /**
     * The reader is stored as given. readPivotCache begins with readRecord, so the reader is
     * expected to sit just before the first record of the cache.
     */
    public BiffPivotImporter(RecordSource reader, PivotCache pivotCache, CalcDocument document) {
        this.reader = reader;
        this.pivotCache = pivotCache;
        this.document = document;
    }
    
    /* (non-Javadoc)
     * @see com.tf.cvcalc.doc.filter.FilterImporter#execute()
     */
    public void execute() throws Throwable {
        // All work happens in readPivotCache; IOException and PivotException from any nested read
        // propagate unchanged.
        readPivotCache();
    }
    
    /**
     * Read a pivot cache.
     * 
     * @throws Exception
     */
    private void readPivotCache() throws Exception {
        
        // read the reference time
        this.reader.readRecord();
        // Despite its name, this value is used as the number of data rows: it sizes the records
        // table, becomes a cache field's record count and bounds the row loop in readItemTable.
        int referenceTime = this.reader.readInt();
        
        // unused
        this.reader.readUShort();
        
        // source of pivot cache
        int source = this.reader.readUShort();
        
        // unused
        this.reader.readUShort();
        // fieldNum gives the column count of the records table, while fieldRecordCount gives how
        // many field definitions are read later.
        int fieldNum = this.reader.readUShort(); 
        int fieldRecordCount = this.reader.readUShort();
        
        // unused
        this.reader.readUShort();
        this.reader.readUShort();
        
        // A character count handed to readUnicodeString, not a byte count.
        int nameLength = this.reader.readUShort();
        
        //read the name
        this.pivotCache.setCacheAttributes((byte)source);
        String name = this.reader.readUnicodeString(nameLength);
        this.pivotCache.setName(name);
        
        // create the pivot cache records
        this.pivotCache.getRecords().setSize(fieldNum, referenceTime);
        
        // cache field
        PivotSource cache = this.pivotCache.getSource();
		// Only a source of type 2 is cast to PivotCacheField and given the field and row counts;
		// other source types are left untouched here.
		if (cache.getType() == 2) {
            ((PivotCacheField) cache).setFieldCount(fieldNum);
            ((PivotCacheField) cache).setRecordCount(referenceTime);
        }
        
        
        // read the cache header
        this.reader.readRecord();
        // The second record holds the refresh time, followed by an int giving how many item group
        // records come next.
        int groupItemCount = readCacheHeader();
        
        // read the item groups
        int i;
        // Each item group starts at its own record, but readItemGroup(false) consumes further
        // records for its field groups, range and item count, and registers a PivotFieldGroup on
        // the cache.
        for (i=0; i<groupItemCount; i++) {
            this.reader.readRecord();
            readItemGroup(false);
        }
        
        
        // read the pivot fields
        for (i=0; i<fieldRecordCount; i++) {    
            // Each pivot field also spans several records. readPivotField moves the reader itself,
            // so this loop counts field definitions, not records.
            this.reader.readRecord();
            readPivotField();
        }
        
        
        // read the item value table
        if (this.pivotCache.hasItemTable()) {
            // Row values are read from the stream only when the cache reports an item table.
            // Without one, a type 1 source is reloaded from the document, and other sources get no
            // values here.
            readItemTable(referenceTime);
        } else {
            if (this.pivotCache.getSource().getType() == 1) {
                this.pivotCache.loadFromDocument(document);
            }
        }
    }
    
    /**
     * Read a pivot cache header.
     * 
     * @return groupItem count
     */
    private int readCacheHeader() {
        // refresh time
        double refreshTime = this.reader.readDouble();
        this.pivotCache.setRefreshTime(refreshTime);
        // The int after the refresh time is returned to the caller, not stored.
        return this.reader.readInt();
    }
    
    /**
     * Read a pivot cache field.
     * 
     */
    protected void readPivotField() throws IOException, PivotException{ 
        
        // flag field
        int flags = this.reader.readUShort();
        
        // number format and parent field
        int numFmt = this.reader.readUShort();
        int parentField = this.reader.readUShort();
        this.reader.readUShort(); //unknown
        
        // occurence / index to item list / index to first group
        int occurrences = this.reader.readUShort();
        // indexToItems chooses between the row and grouped branches and is the index count for
        // readItemIndices. indexToFirstGroup is passed on as the item count of a data field or the
        // group item count of a row field.
        int indexToItems = this.reader.readUShort();
        int indexToFirstGroup = this.reader.readUShort();
        
        //name
        int nameLength = this.reader.readUShort();
        //read the name
        String name = this.reader.readUnicodeString(nameLength);
        
        // Next record
        PivotField pivotField = null;
        // The branch readers below call readRecord again before reading any item data. So only
        // this record's type is examined, and for type 443 two bytes are consumed.
        this.reader.readRecord();
        
    	if(this.reader.getRecordType() == 443) skipRecord();
    	
    	// Bit 15 is tested first, so it wins over the counts: flags 0x8001 with occurrences 5
    	// still yields a basic field.
    	boolean hasItemGroup = (flags & 0x8000) == 0x8000;
    	
        if (hasItemGroup) {    // basic field
            pivotField = readBasicField(flags, name);
        } else if (occurrences == 0) {    // data field    
            pivotField = readDataField(flags, indexToFirstGroup, name);
        } else if (indexToItems == 0) {    // row field
            pivotField = readRowField(flags, occurrences, indexToFirstGroup, name);
        } else {    // grouped field
            pivotField = readGroupedField(flags, occurrences, indexToItems, name);
        }
        
        // Set after the branch, so every field kind receives the same header values.
        pivotField.setNumberFormat(numFmt);
        pivotField.setParentField(parentField);
        pivotField.setOccurrences(occurrences);
        pivotField.setIndexToItems(indexToItems);
        
        this.pivotCache.addField(pivotField);
    }
    
    /**
     * Read a basic field.
     * 
     * @param flags field's flag
     * @param name field's name
     * @return the basic field
     * @throws IOException
     * @throws PivotException 
     */
    protected PivotField readBasicField(int flags, String name) throws IOException, PivotException {
        // field name
        PivotBasicField field = new PivotBasicField(name);
        field.setFlags(flags);
        
        // Next Record
        this.reader.readRecord();
        // A following record of any other type is passed over unread. A type 249 record is read as
        // an item group with basicField true, so it is not registered as a PivotFieldGroup.
        if (this.reader.getRecordType() == 249) {
            field.setItemGroup(readItemGroup(true));
        }
        
        return field;
    }
    
    /**
     * Read a item groups.
     * 
     * @param basicField whether a basic field
     * @return a item group
     * @throws IOException 
     */
    private PivotFormula readItemGroup(boolean basicField) throws IOException {
        int nameLength = this.reader.readUShort();
        int itemCount = this.reader.readUShort();
        
        byte[] name = this.reader.readBytes(nameLength);
        // The raw name bytes are converted into formula tokens through PivotFormulaParser.
        byte[] tokens = new PivotFormulaParser(document, false).convert(name, 0, name.length, name.length, 0);
        
        // When conversion yields tokens, their first two bytes are dropped, so a 10-byte result
        // keeps bytes 2 to 9. A null result keeps the raw name bytes instead.
        PivotFormula itemGroup = new PivotFormula(tokens == null ? name : Arrays.copyOfRange(tokens, 2, tokens.length));
        
        // read the field groups
        int i;
        // itemCount records are consumed whatever their type, but only type 246 records add a
        // field group.
        for (i=0; i<itemCount; i++) {
            this.reader.readRecord();
            if (this.reader.getRecordType() == 246) {
                FieldGroup fieldGroup = readFieldGroup(itemGroup);
                itemGroup.addFieldGroup(fieldGroup);
            }
        }
        
        // For a non-basic group, two more records are always consumed: the first possibly a type
        // 240 range, the second possibly a type 259 item count. A record of any other type is
        // skipped without being read.
        if (!basicField) {
            PivotFieldGroup groupField = new PivotFieldGroup();
            groupField.setItemGroup(itemGroup);
            
            // Read a range group
            this.reader.readRecord();
            if (this.reader.getRecordType() == 240) {
                RangeGroup rangeGroup = readGroupRange();
                groupField.setRangeGroup(rangeGroup);
            }
            
            // Read a item count
            this.reader.readRecord();
            if (this.reader.getRecordType() == 259) {
                groupField.setItemCount(readItemCount());
            }
            
            this.pivotCache.addFieldGroup(groupField);
        }
        
        return itemGroup;
    }
    
    /**
     * Read a item count of grouped field.
     * 
     * @return a item count
     */
    protected int readItemCount() {
        // unused
        this.reader.readUShort();
        // The first ushort is skipped, and the second is returned as the item count.
        return this.reader.readUShort();
    }
    
    /**
     * Read a range record.
     * 
     * @return a range group
     * @throws IOException 
     */
    protected RangeGroup readGroupRange() throws IOException {
        RangeGroup group = new RangeGroup();
        
        int baseMin = this.reader.readUByte();
        int baseMax = this.reader.readUByte();
        int groupUnits = this.reader.readUByte();
        int options = this.reader.readUByte();
        
        // Bit 0 of options says that four more single-byte values follow the fixed part.
        boolean hasOptional = ((options & 0x0001) == 0x0001);
        
        this.reader.readUShort();
        // order is the number of level records that follow this one.
        int order = this.reader.readUShort();
        
        group.setBaseMin(baseMin);
        group.setBaseMax(baseMax);
        group.setGroupUnits(groupUnits);
        group.setOptions(options);
        
        if (hasOptional) {
            int startMin = this.reader.readUByte();
            int startMax = this.reader.readUByte();
            int endMin = this.reader.readUByte();
            int endMax = this.reader.readUByte();
            
            group.setStartMin(startMin);
            group.setStartMax(startMax);
            group.setEndMin(endMin);
            group.setEndMax(endMax);
        }
        
        int i;
        // Exactly order records are consumed, and only type 242 records become levels.
        for (i=0; i<order; i++) {
            this.reader.readRecord();
            if (this.reader.getRecordType() == 242) {
                GroupLevel level = readGroupLevel();
                group.addLevel(level);
            }
        }
        
        return group;
    }
    
    /**
     * Read a group level.
     * 
     * @return a group level
     * @throws IOException
     */
    protected GroupLevel readGroupLevel() throws IOException {
        GroupLevel level = new GroupLevel();
        
        int itemNum = this.reader.readUShort();
        int parentLevel = this.reader.readUShort();
        int groupItemCount = this.reader.readUShort();
        int listCount = this.reader.readUShort();
        
        level.setItemNumber(itemNum);
        level.setParentLevel(parentLevel);
        level.setGroupItemCount(groupItemCount);
        
        int i;
        // listCount records are consumed, and only type 245 records add an item index.
        for (i=0; i<listCount; i++) {
            this.reader.readRecord();
            if (this.reader.getRecordType() == 245) {
                int index = readItemIndex();
                level.addItemIndex(index);
            }
        }
        
        return level;
    }
    
    /**
     * Read a item index for group.
     * 
     * @return a item index
     */
    protected int readItemIndex() {
        return this.reader.readUShort();
    }
    
    /**
     * Read a field group.
     * 
     * @param itemGroup the owner
     * @return a field group
     * @throws IOException 
     */
    private FieldGroup readFieldGroup(PivotFormula itemGroup) throws IOException {
        int flagGroup = this.reader.readUShort();
        boolean hasText = (flagGroup & 0x0002) == 0x0002;
        
        int natl = this.reader.readUShort();
        this.reader.readUShort();
        // entries records follow, and only type 248 records are turned into group entries.
        int entries = this.reader.readUShort();
        
        FieldGroup gField = new FieldGroup();
        gField.setNationalLanguage(natl);
        gField.setFlags(flagGroup);
        
        int i;
        for(i=0;i<entries;i++){
            this.reader.readRecord();
            if(this.reader.getRecordType() == 248){
                GroupEntry entry = readGroupEntry();
                gField.addEntry(entry);
            }
        }
        
        return gField;
    }
    
    /**
     * Read a group entry.
     * 
     * @return GroupEntry
     */
    private GroupEntry readGroupEntry(){
        GroupEntry entry = new GroupEntry();
        
        // Each entry is four ushorts read from the current record. The name length is recorded,
        // but no name characters are read.
        int itmv = this.reader.readUShort();
        int grbitit = this.reader.readUShort();
        int grbitag = this.reader.readUShort();
        int cch = this.reader.readUShort();
        entry.setItemValue(itmv);
        entry.setItemFlags(grbitit);
        entry.setNameLength(cch);
        
        return entry;
    }
    
    /**
     * Read a grouped field.
     * 
     * @param options field's option
     * @param itemCount item count of field
     * @param indexCount count of item indices
     * @param name field's name
     * @return a grouped field
     * @throws IOException
     * @throws PivotException 
     */
    protected PivotField readGroupedField(int options, int itemCount, int indexCount, String name) throws IOException, PivotException {
        // field name
        PivotField field = new PivotGroupField(name);
        field.setFlags(options);
        
        // item values
        int i;
        // Each item record is decoded by its own type, so a record type outside readItemValue's
        // cases stops the import with PivotException.
        for (i=0; i<itemCount; i++) {
            this.reader.readRecord();
            
            PivotItem itemValue = readItemValue(this.reader.getRecordType());
            ((PivotItemField)field).addItem(itemValue);
        }
        
        // Next record
        this.reader.readRecord();
        
        // The record after the items is always consumed. Indices are read from it only when it is
        // type 217 and indexCount is not zero.
        if (this.reader.getRecordType() == 217 && (indexCount!=0)) {
            readItemIndices((PivotGroupField)field, indexCount);
        }
        
        return field;
    }
    
    /**
     * Read a row field.
     * 
     * @param options field's options
     * @param itemCount item values count of this field
     * @param groupItemCount count of group item values
     * @param name field name
     * @return a row field
     * @throws IOException
     * @throws PivotException 
     */
    protected PivotField readRowField(int options, int itemCount, int groupItemCount, String name) throws IOException, PivotException {
        // field name
        PivotField field = new PivotRowField(name);
        field.setFlags(options);
        
        // item values
        int i;
        for (i=0; i<itemCount; i++) {
            this.reader.readRecord();
            
            PivotItem itemValue = readItemValue(this.reader.getRecordType());
            ((PivotItemField)field).addItem(itemValue);
        }
        
        // Next record
        this.reader.readRecord();
        
        // A type 216 record carries the grouping options. Any other record here is consumed and
        // ignored, and then no start, end or interval is set.
        if (this.reader.getRecordType() == 216) {
            int option = readIntValue();
            ((PivotRowField)field).setGroupOptions(option);
            // Date grouping expects two formatted items for start and end, because the results are
            // cast to PivotFormattedItem. An optional type 204 record follows, whose ushort
            // becomes the interval.
            if (((PivotRowField)field).isDateGrouping()) {
                this.reader.readRecord();
                PivotFormattedItem minItem = (PivotFormattedItem) readItemValue(this.reader.getRecordType());
                ((PivotRowField)field).setStartValue(minItem.getValue());
                
                this.reader.readRecord();
                PivotFormattedItem maxItem = (PivotFormattedItem) readItemValue(this.reader.getRecordType());
                ((PivotRowField)field).setEndValue(maxItem.getValue());
                
                this.reader.readRecord();
                if (this.reader.getRecordType() == 204){
                	int sxString= readIntValue();
                	((PivotRowField)field).setInterval((double) sxString);
                }
            } else {
                // Numeric grouping expects three number items, in the order start, end and step;
                // the step item's value becomes the interval.
                this.reader.readRecord();
                PivotNumberItem minItem = (PivotNumberItem) readItemValue(this.reader.getRecordType());
                ((PivotRowField)field).setStartValue(minItem.getValue());
                
                this.reader.readRecord();
                PivotNumberItem maxItem = (PivotNumberItem) readItemValue(this.reader.getRecordType());
                ((PivotRowField)field).setEndValue(maxItem.getValue());
                
                this.reader.readRecord();
                PivotNumberItem stepItem = (PivotNumberItem) readItemValue(this.reader.getRecordType());
                ((PivotRowField)field).setInterval(stepItem.getValue());
            }
        }
        
        // indexed values
        if (groupItemCount != 0) {
            // groupItemCount item records are read after the grouping records, whether or not a
            // type 216 record was present.
            for (i=0; i<groupItemCount; i++) {
                this.reader.readRecord();
                
                PivotItem itemValue = readItemValue(this.reader.getRecordType());
                ((PivotRowField)field).addGroupItem(itemValue);
            }
        }
        
        return field;
    }
    
    /**
     * Read a item table.
     * 
     * @param referenceTime reference time of pivot cache
     * @throws IOException
     * @throws PivotException 
     */
    private void readItemTable(int referenceTime) throws IOException, PivotException{
        // Reads referenceTime rows. In each row, indexed fields take their index from the row
        // record, as a ushort for wide indices or a byte otherwise. Every other valid field
        // contributes one item value, collected in a list per field.
        int fieldNum = this.pivotCache.getFieldCount();
        PivotField curField;
        PivotCacheRecords records = this.pivotCache.getRecords(); 
        
        Hashtable keyToValue = new Hashtable();
        PivotItem value;
        for (int i = 0; i < referenceTime; i++){
            this.reader.readRecord();
            
            // A row record of type 200 supplies only indices, so each non-indexed value comes from
            // its own following record; otherwise the row record itself is decoded as the first
            // value. Take field 0 indexed and fields 1 and 2 not: a type 200 row reads field 0's
            // index and then two more records, while a type 201 row gives field 1's value from
            // itself and reads one more record for field 2.
            boolean needsNextRecord = (this.reader.getRecordType() == 200)? true : false;
            // indices of indexed fields
            for( int j = 0; j < fieldNum; j++){
                curField = this.pivotCache.getField(j);
                if (PivotUtil.isValidField(curField) && curField.isIndexed()) {
                    if (curField.hasWideIndex()) {
                        records.setIndex(j, i, this.reader.readUShort());
                    } else {
                        records.setIndex(j, i, this.reader.readUByte());
                    }
                }
            }
            // values of the other fields
            for( int j = 0; j < fieldNum; j++){
                curField = this.pivotCache.getField(j);
                if (PivotUtil.isValidField(curField) && !curField.isIndexed()){
                    Integer key = Integer.valueOf(j);
                    List list = (List) keyToValue.get(key);
                    if (list == null){
                        list = new ArrayList();
                        keyToValue.put(key, list);
                    }
                    if (needsNextRecord) {
                        this.reader.readRecord();
                    } else {
                        // Once the first value is taken, the flag is set so that later fields in
                        // the same row read a new record.
                        needsNextRecord = true;
                    }
                    value = readItemValue(this.reader.getRecordType());
                    list.add(value);
                }
            }
        }
        
        Integer keyNo = 0;
        // After all rows are read, each non-indexed field's collected list becomes its shared
        // items and record indices; the field is cast to PivotColumnField.
        for (Iterator iter = keyToValue.keySet().iterator(); iter.hasNext();) {
            keyNo = (Integer)iter.next();
            readFieldItemValues((PivotColumnField)this.pivotCache.getField(keyNo.intValue()), keyNo.intValue(), (List)keyToValue.get(keyNo));
        }
        
    }
    
    /**
     * Read item values.
     * 
     * @param field a field
     * @param fNo index of the field
     * @param list the item values of the field
     */
    private void readFieldItemValues(PivotColumnField field, int fNo, List list){
        //add filed.itemValues
        int index = 0;
        boolean hasOther = false;
        boolean hasNumbers = false;
        boolean hasDates = false;
        
        Hashtable keyToIndex = new Hashtable();
        PivotItem itemValue = null;
        PivotCacheRecords records = this.pivotCache.getRecords();
        
        // Items are de-duplicated by getKey: the values A, B, A give items A and B and row indices
        // 0, 1, 0.
        for(int i = 0; i < list.size(); i++){
            itemValue = (PivotItem)list.get(i);
            // Dates, numbers and all other types are tracked separately so that updateItemFlags
            // can set the field's type flags.
            if( itemValue.getType() == PivotItem.TYPE_DATE ) hasDates = true;
            else if( itemValue.getType() == PivotItem.TYPE_NUMBER ) hasNumbers = true;
            else hasOther = true;
            
            Integer key = (Integer)keyToIndex.get(itemValue.getKey());
            if( key == null){
                field.getItems().addItem(itemValue);
                records.setIndex(fNo, i, index);
                keyToIndex.put(itemValue.getKey(), Integer.valueOf(index));
                index++;
            } else {
                records.setIndex(fNo, i, key.intValue());
            }
        }
        
        // These flags are set on every field handled here, however many distinct values were
        // found.
        field.setSharedItemsStored(false);
        field.setItemsOverflow(true);
        
        this.pivotCache.updateItemFlags(field, hasDates, hasNumbers, hasOther);   
    }
    
    /**
     * Read a data field.
     * 
     * @param options field's options
     * @param itemCount count of item values
     * @param name field name         
     * @return a data field
     * @throws IOException
     * @throws PivotException 
     */
    protected PivotField readDataField(int options, int itemCount, String name) throws IOException, PivotException {
        // field name
        PivotField field = new PivotColumnField(name);
        PivotItemList columnValues = ((PivotColumnField)field).getItems();
        field.setFlags(options);
        
        int i;
        // Reads itemCount records, each decoded into one item appended to the column's item list;
        // with 0, no record is consumed.
        for (i=0; i<itemCount; i++) {
            this.reader.readRecord();
            PivotItem itemValue = readItemValue(this.reader.getRecordType());
            columnValues.addItem(itemValue);
        }
        
        return field;
    }
    
    /**
     * Read a item indices.
     * 
     * @param field a field
     * @param k item count
     */
    private void readItemIndices(PivotGroupField field, int k) {
        int i;
        // All k indices are ushorts read from the current record, without moving to another
        // record.
        for (i=0; i<k; i++) {
            int itemValue = this.reader.readUShort();
            field.addItemIndex(itemValue);
        }
    }
    
    /**
     * Read a item value.
     * 
     * @param ft the record type
     * @return a item value
     * @throws PivotException
     */
    private PivotItem readItemValue(int ft) throws PivotException {    // base type
        // Types 201 to 207, except 204, select the item kind. Any other type, 204 included, throws
        // PivotException with code 11.
        switch (ft) {
            case 201:
                return readNumberItem();
            case 202:
                return readBooleanItem();
            case 203:
                return readFormulaItem();
            case 205:
                return readStringItem();
            case 206:                    
                return readFormattedItem();
            case 207:
                return readBlankItem();
            default:
            	throw new PivotException("PivotCache Import - Not Item Value Error - " + ft, (byte) 11);
        } 
    }
    
    /**
     * Skip a next record.
     */    
    protected void skipRecord() {        
        // Consumes only two bytes of the current record; it does not move to another record.
        this.reader.readUShort();
    }
    
    /**
     * Read a number item.
     * 
     * @return PivotNumberItem
     */
    private PivotItem readNumberItem() {
        double value = 0;
        try {
            // If the read fails, the position is moved back eight bytes and the double is read
            // again from there.
            value = this.reader.readDouble();
        } catch (Exception e) {
            this.reader.setPosition(this.reader.getPosition()-8);
            value = this.reader.readDouble();
        }
        return new PivotNumberItem(value);
    }
    
    /**
     * Read a string item.
     * 
     * @return PivotStringItem
     */
    protected PivotItem readStringItem() {
        // string data
        int cch = this.reader.readUShort();
        String stringValue = this.reader.readUnicodeString(cch);
        
        return new PivotStringItem(stringValue);
    }
    
    /**
     * Read a formatted item.
     * 
     * @return PivotFormattedItem
     */
    private PivotItem readFormattedItem() {
    	// Reads eight bytes in all. The two ushorts and the first byte feed toSerial, under the
    	// document's date system, for the whole part, and the last three bytes make the time
    	// fraction.
    	int lang = this.reader.readUShort();
        int serial = this.reader.readUShort();
        
        int repeatDecimalNum = this.reader.readUByte();
        int decimalMan1 = this.reader.readUByte();
        int decimalMan2 = this.reader.readUByte();
        int decimalMan3 = this.reader.readUByte();
        
        double resultIntegeral = com.tf.cvcalc.base.format.DateUtil.toSerial(this.document.getOptions().getDateSystem(), lang, serial, repeatDecimalNum);
        double resultDecimal = com.tf.cvcalc.base.format.DateUtil.toTimeSerial(decimalMan1, decimalMan2, decimalMan3, 0);
        
        int MAX_DIGIT= 18;
        // The fraction keeps 18 minus the digit count of the whole part: a whole part of 45000 (5
        // digits) leaves 13 decimal digits.
        int digit = MAX_DIGIT - String.valueOf((int) resultIntegeral).length();
		DecimalNumber decimal = new DecimalNumber(resultDecimal, digit);
		
        double resultValue = resultIntegeral + decimal.doubleValue();
		
        if(!Double.isNaN(resultValue))// NaN values are kept as they are
        	resultValue = com.tf.cvcalc.base.util.NumberUtil.normalize(resultValue);   
        
        return new PivotFormattedItem(resultValue);
    }
    
    /**
     * Read a formula item.
     * 
     * @return PivotFormulaItem
     */
    private PivotItem readFormulaItem() {
        // The ushort is narrowed to a byte, keeping its low 8 bits, so 0x0107 becomes 7.
        byte errorCode = (byte)this.reader.readUShort();
        return new PivotFormulaItem(errorCode);
    }
    
    /**
     * Read a boolean item.
     * 
     * @return PivotBooleanItem
     */
    private PivotItem readBooleanItem() {
        int booleanValue = this.reader.readUShort();
        // Only 1 means true; 0, 2 or any other value gives false.
        boolean flag = (booleanValue == 1) ?  true :  false ;
        
        return new PivotBooleanItem(flag);
    }
    
    /**
     * Read a empty item.
     * 
     * @return PivotBlankItem
     */
    private PivotItem readBlankItem() {
        return new PivotBlankItem();
    }

    /**
     * Read a integer value.
     */
    private int readIntValue() {
        // Reads a two-byte unsigned value, despite the name.
        return this.reader.readUShort();
    }
}
