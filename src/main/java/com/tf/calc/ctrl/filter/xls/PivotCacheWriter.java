/*
 * Writes each pivot cache of the document as its own stream inside the "/_SX_DB_CUR/" storage.
 * writeAllCaches numbers the caches from 1 and calls writePivotCache, whose helpers each open a
 * record with startRecord, fill it, and close it with flushRecord into the inherited
 * ByteArrayOutputStream. The finished bytes are then stored under the name from
 * PivotUtil.getStreamName, and initBuffer starts an empty stream. Within a cache the order is:
 * header, then field groups, then each field with its items, then one index record per cache
 * record, then the end record. Fields with more than 32500 shared items are flagged in
 * writeFieldInfo, and their values are written after each index record instead of after the field.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.pivot.FieldGroup;
import com.tf.calc.doc.pivot.GroupEntry;
import com.tf.calc.doc.pivot.GroupLevel;
import com.tf.calc.doc.pivot.PivotBasicField;
import com.tf.calc.doc.pivot.PivotBooleanItem;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheList;
import com.tf.calc.doc.pivot.PivotCacheRecords;
import com.tf.calc.doc.pivot.PivotDerivedField;
import com.tf.calc.doc.pivot.PivotField;
import com.tf.calc.doc.pivot.PivotFieldGroup;
import com.tf.calc.doc.pivot.PivotFormattedItem;
import com.tf.calc.doc.pivot.PivotFormula;
import com.tf.calc.doc.pivot.PivotFormulaItem;
import com.tf.calc.doc.pivot.PivotGroupField;
import com.tf.calc.doc.pivot.PivotItem;
import com.tf.calc.doc.pivot.PivotItemList;
import com.tf.calc.doc.pivot.PivotNumberItem;
import com.tf.calc.doc.pivot.PivotRowField;
import com.tf.calc.doc.pivot.PivotStringItem;
import com.tf.calc.doc.pivot.PivotUtil;
import com.tf.calc.doc.pivot.RangeGroup;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.format.FormatException;
import com.tf.cvcalc.doc.filter.FilterRecordWriter;
import com.tf.ole.compound.CompoundStorage;

import java.io.IOException;

/**
 * A <b>BiffWriter</b> that writes the pivot cache streams.
 * 
 *
 */
public class PivotCacheWriter extends ChunkedBiffWriter implements FilterRecordWriter{
       
    private CompoundStorage storage;
    private CalcDocument document;
    
    public PivotCacheWriter( CompoundStorage storage, CalcDocument document ) {
        super();
        this.storage = storage;
        this.document = document;
        // A full CHUNK_SIZE buffer lets one record grow to 8228 bytes. Past that, the chunking
        // writers inherited from ChunkedBiffWriter spill into CONTINUE records.
        buffer = new byte[CHUNK_SIZE];
    }
    
    /**
     * The storage is created once and reused for every cache stream.
     */
    public void writeAllCaches() throws IOException{
        
        // create the root _SX_DB_CUR
        int id = storage.createStorage("/_SX_DB_CUR/");
        PivotCacheList pivotCaches = document.getPivotCaches();
        for ( int i = 0; i < pivotCaches.size(); ++i ) {
            // Ids start at 1: the first cache gets id 1 in both its header record and its stream
            // name.
            int cacheId = i + 1;
            PivotCache cache = pivotCaches.getCache(i);
            writePivotCache( cache, cacheId );
            // getBuffer accumulates every flushed record. Without the initBuffer reset below, the
            // second stream would also hold all the records of the first cache.
            byte [] buff = getBuffer().toByteArray();
            String name = PivotUtil.getStreamName( cacheId );
            // write the cache stream
            storage.writeStream( id, name, buff );
            // reset
            initBuffer();
        }
    }
    
    /**
     * Write the pivot caches
     * 
     * @param cacheId
     * @throws IOException
     */
    private void writePivotCache( PivotCache cache, int cacheId ) throws IOException{
        writeCacheHeader( cache, cacheId );
        writeCacheFields( cache );
        writeFieldList( cache );
        // Every field gets a description record and a 443 record, then items that depend on its
        // concrete type, then its shared items.
        for ( int i = 0; i < cache.getFieldCount(); ++i ) {
            PivotField f = cache.getField(i);
            writeFieldInfo( f );
            writeFieldEnd( f );
            
            // A basic field writes only its formula. A group field writes its items, plus a 217
            // record only when it has groups. A row field writes its items, its 216 range options
            // and then its grouping bounds.
            if ( f instanceof PivotBasicField ) {
                writeItemList( ( (PivotBasicField)f ).getFormula() );
            } else if(f instanceof PivotGroupField){
                for(int j=0;j<((PivotGroupField) f).getItemCount();j++){
                    PivotItem item = ((PivotGroupField)f).getItem(j);
                    writeFieldItem(item);
                }
                if(((PivotGroupField)f).getGroupCount() != 0){
                    writeGroupItems((PivotGroupField)f);
                }
            }else if(f instanceof PivotRowField){
                PivotRowField prf = (PivotRowField)f;
                
                for(int j=0;j<prf.getItemCount();j++){
                    PivotItem item = prf.getItem(j);
                    writeFieldItem(item);
                }
                
                writeDataItems(prf);
                
                double min = prf.getMinimum();
                double max = prf.getMaximum();
                double major = prf.getInterval();
                
                // With date grouping, the minimum and maximum go out as formatted items and the
                // interval as a 204 record. The cast truncates the interval, so 2.9 is written as
                // 2. Otherwise all three go out as number items.
                if(prf.isDateGrouping()){
                    PivotFormattedItem item = new PivotFormattedItem(min);
                    writeFieldItem(item);
                    item = new PivotFormattedItem(max);
                    writeFieldItem(item);
                    writeGroupIndex((int)major);
                }else{
                    PivotNumberItem item = new PivotNumberItem(min);
                    writeFieldItem(item);
                    item = new PivotNumberItem(max);
                    writeFieldItem(item);
                    item = new PivotNumberItem(major);
                    writeFieldItem(item);
                }
            }
            
            // write the shared items
            PivotItemList items = PivotUtil.getSharedItems( f );
            // The 32500 limit here must equal the one in writeFieldInfo, writeItemIndexes and
            // writeItemValues. A list of exactly 32500 items is still written here, while 32501
            // items are left to writeItemValues.
            if ( items != null ) {
                int xStrVal = items.getCount();
                // larger item lists are written with the record indexes
                if ( xStrVal <= 32500 ) {
                    for ( int xJ = 0; xJ < xStrVal; ++xJ ) {
                        writeFieldItem( items.getItem( xJ ) );
                    }
                }
            }
            
        }
        // The shared items and the end record come after all fields, so the end record always
        // closes the stream.
        writeSharedItems( cache );
        writeCacheEnd();
    }
    
    
    /**
     * Writes record 204 with the given value.
     */
    private void writeGroupIndex(int item) throws IOException{
        this.startRecord( (short) 204 );
        this.writeShortValue(item);
        this.flushRecord();
    }
    
    /**
     * Writes record 216 with the range options of the field.
     */
    private void writeDataItems(PivotRowField f) throws IOException{
        this.startRecord( (short) 216 );
        this.writeShortValue(f.getRangeOptions());
        this.flushRecord();
    }
    
    /**
     * Writes record 217 with the group indexes of the field.
     */
    private void writeGroupItems(PivotGroupField f) throws IOException{
        this.startRecord( (short) 217 );
        for(int i=0;i<f.getGroupCount();i++){
            int item = f.getGroup(i);
            this.writeShortValue(item);
        }
        this.flushRecord();
    }
    
    /**
     * Write a PivotCacheField's PivotItem
     * @param item The PivotItem object to write
     * @throws IOException If there's an error.
     */
    private void writeFieldItem( PivotItem item ) throws IOException{
        // The type code decides the cast, so an item must be the class its code implies or a
        // ClassCastException follows. Codes not listed write no record at all.
        switch ( item.getType() ) {

            case 3:
                writeNumberItem( ( (PivotNumberItem)item ).getValue() );
                break;

            case 4:
                writeStringItem( ( (PivotStringItem)item ).getValue() );
                break;

            case 5:
                writeBooleanItem( ( (PivotBooleanItem)item ).getValue() );
                break;

            case 6:
                writeErrorItem( ( (PivotFormulaItem)item ).getValue() );
                break;

            case 7:
                double date = ( (PivotFormattedItem)item ).getValue();
                writeDateItem( date );
                break;

            case 8:
                writeBlankItem();
                break;

            default:
                break;
        }
    }
    
    /**
     * Writes the formulas, rules and format indexes of the cache's field groups.
     */
    private void writeFieldList( PivotCache cache ) throws IOException{
        // Each field group yields its formula records, then its rule records, then a 259 record
        // with its format index, in that order.
        for(int i=0;i<cache.getFieldGroupCount();i++){
            PivotFieldGroup group = cache.getFieldGroup(i);
            writeItemList(group.getFormula());
            writeRowColumnFields(group.getRule());
            writeFieldIndex(group.getFormatIndex());
        }
    }
    
    /**
     * Writes record 259 with the given index.
     */
    private void writeFieldIndex(int index) throws IOException{
        this.startRecord( (short) 259 );
        this.writeShortValue(0);
        this.writeShortValue(index);
        this.flushRecord();
    }
    
    /**
     * Writes record 249 with the formula tokens, followed by its names.
     */
    private void writeItemList(PivotFormula formula) throws IOException{
        // The 249 record holds the token byte count and the name count ahead of the raw tokens.
        // Each name then follows as its own 246 record and its 248 entries, so the name count must
        // match what follows.
        byte[] tokens = formula.getTokens();
        int names = formula.getNameCount();
        this.startRecord( (short) 249 );
        this.writeShortValue(tokens.length);
        this.writeShortValue(names);
        this.writeBytes(tokens);
        this.flushRecord();
        for(int i=0;i<names;i++){
            writeDataFields(formula.getName(i));
        }
    }
    
    /**
     * Writes record 240 followed by its filters.
     */
    private void writeRowColumnFields(RangeGroup group) throws IOException{    
        
        // The filter count is written before the filters, and each filter follows as a 242 record
        // with one 245 record per item.
        int items = group.getFilterCount();
        
        this.startRecord( (short) 240 );
        
        this.writeByteValue( group.getDimension());
        this.writeByteValue( group.getFieldIndex());
        this.writeByteValue( group.getRuleType());
        this.writeByteValue( group.getRuleFlags());

        this.writeShortValue(0);
        this.writeShortValue(items);
        
        // The payload is 8 bytes without a second rule and 12 with one. flushRecord writes the
        // actual length from pos, so both sizes come out right.
        if(group.hasSecondRule()){
            this.writeByteValue( group.getSecondDimension());
            this.writeByteValue( group.getSecondFieldIndex());
            this.writeByteValue( group.getSecondRuleType());
            this.writeByteValue( group.getSecondRuleFlags());
        }
        
        this.flushRecord();
        
        GroupLevel level;
        for(int i=0;i<items;i++){
            level = group.getFilter(i);
            writePageFields(level);
        }
    }
    
    private void writePageFields(GroupLevel index) throws IOException{
        
        // The item count written here must equal the number of 245 records that follow.
        int items = index.getItemCount();
        
        this.startRecord( (short) 242 );
        this.writeShortValue(index.getFieldIndex());
        this.writeShortValue(index.getFilterType());
        this.writeShortValue(index.getFilterFlags());
        this.writeShortValue(items);
        this.flushRecord();
        
        for(int i=0;i<items;i++){
            int item = index.getItem(i);
            writePageIndex(item);
        }
    }
    
    private void writePageIndex(int index) throws IOException{
        
        this.startRecord( (short) 245 );
        this.writeShortValue(index);
        this.flushRecord();
    }
    
    private void writeDataFields(FieldGroup group) throws IOException{
        
        int items = group.getPairCount();
        
        this.startRecord( (short) 246 );
        
        this.writeShortValue(group.getNameFlags());
        this.writeShortValue(group.getFieldIndex());
        // -1 goes into this slot as a short, which is 0xFFFF in the record bytes.
        this.writeShortValue(-1);
        this.writeShortValue(items);
        
        this.flushRecord();
        
        for(int i=0;i<items;i++){
            writeDataField(group.getPair(i));
        }
    }
    
    private void writeDataField(GroupEntry entry) throws IOException{
        
        this.startRecord( (short) 248 );
        
        this.writeShortValue(entry.getFieldIndex());
        this.writeShortValue(entry.getItemIndex());
        this.writeShortValue(0);
        this.writeShortValue(entry.getFlags());
        
        this.flushRecord();
    }
    
    /**
     * Writes a number item (record 201).
     */
    private void writeNumberItem(double value) throws IOException {
        this.startRecord( (short) 201 );
        writeDouble( value );
        this.flushRecord();
    }
    
    /**
     * Writes a string item (record 205).
     */
    private void writeStringItem(String value) throws IOException {
        this.startRecord( (short) 205 );
        // The string goes through ChunkedBiffWriter.writeFormattedString: a 2-byte character
        // count, an options byte, then the text. Long text continues into CONTINUE records, split
        // on even byte counts when it is UTF-16.
        writeEncodedStringWithCount( value, getEncodingName(), 2 );
        this.flushRecord();
    }
    
    /**
     * Writes a boolean item (record 202).
     */
    private void writeBooleanItem(boolean value) throws IOException {
        this.startRecord( (short) 202 );
        this.writeShortValue( value? 1 : 0 );
        this.flushRecord();
    }
    
    /**
     * Writes an error item (record 203).
     */
    private void writeErrorItem(byte value) throws IOException {
        this.startRecord( (short) 203 );
        this.writeShortValue( (int)value );
        this.flushRecord();
    }
    
    /**
     * Writes a date item (record 206).
     */
    private void writeDateItem(double value) throws IOException{
        
        this.startRecord( (short) 206 );
        
        try{
            int year;
            int month;
            int day;
            
            // toDateParts is read at indexes 1 to 3 for year, month and day. The time parts come
            // from the same serial value. A FormatException becomes an IOException, which ends
            // writeAllCaches because nothing above catches it.
            int date[] = DateUtil.toDateParts(document.getOptions().getDateSystem(), value);
            year = date[1];
            month = date[2];
            day = date[3];
            
            int time[] = DateUtil.toTimeParts(value);
            int hour = time[0];
            int minute = time[1];
            int second = time[2];
            
            // The payload is 8 bytes: year and month as shorts, then day, hour, minute and second
            // as single bytes.
            this.writeShortValue(year);
            this.writeShortValue(month);
            this.writeByteValue(day);
            this.writeByteValue(hour);
            this.writeByteValue(minute);
            this.writeByteValue(second);
        }
        catch(FormatException e){
            DebugLog.error( DebugCategory.CALC, e.getMessage(), e );
            throw new IOException( e.getMessage(), e );
        }
        this.flushRecord();
    }
    
    /**
     * Writes a blank item (record 207).
     */
    private void writeBlankItem() throws IOException {
        // The blank item has no payload, so flushRecord writes a length of 0.
        this.startRecord( (short) 207 );
        this.flushRecord();
    }
    
    /**
     * Writes record 290 for the cache.
     */
    private void writeCacheFields( PivotCache cache ) throws IOException{
        this.startRecord( (short) 290 );
        // The refresh date is an 8-byte double, followed by the field group count as a 4-byte int.
        this.writeDouble( cache.getRefreshDate() );
        this.writeInt( cache.getFieldGroupCount() );
        this.flushRecord();
    }
    
    /**
     * Writes the field description (record 199).
     */
    private void writeFieldInfo( PivotField f ) throws IOException {
        this.startRecord( (short) 199 );
        // fields with more than 32500 shared items have their items written
        // together with the record indexes
        PivotItemList items = PivotUtil.getSharedItems( f );
        // An overflow also changes the field object itself: it marks the field as not storing
        // shared items and as overflowing. These flags stay set after the write.
        boolean isOverflow = items == null ? false : items.getCount() > 32500;
        if ( isOverflow ) {
            f.setSharedItemsStored( false );
            f.setItemsOverflow( true );
        }
  
        int xCAtr = f.getAttributes();
        int nSubTotal = f.getSubtotalCount();
        int xGrbit = f.getGrbit();
        // nVal is 0 when there are no items or the field overflows. For example, 100 items give
        // 100, while 40000 items give 0.
        int nVal = items == null ? 0 : isOverflow ? 0 : items.getCount();
        int nItems = nVal;
        int xGrbit2 = f.getExtraGrbit();
        int nGrbit3 = f.getGroupFlags();
 
        // Derived fields put their extra grbit into the item-count slot instead of the shared item
        // count.
        if((Object) f instanceof PivotDerivedField){
            nItems = xGrbit2;
        }

        this.writeShortValue(xCAtr);
        this.writeShortValue(nSubTotal);
        this.writeShortValue(xGrbit);
        this.writeShortValue(nItems);
        this.writeShortValue(xGrbit2);
        this.writeShortValue(nGrbit3);
        this.writeShortValue(nVal);
		
        // The name uses the encoding of the current locale, or the default encoding when the
        // locale has none.
        this.writeEncodedStringWithCount( f.getName(), getEncodingName() , 2 );
		this.flushRecord();
        
    }
    
	private void writeFieldEnd( PivotField f ) throws IOException {
		this.startRecord( (short) 443 );
		this.writeShortValue( 0 );
		this.flushRecord();
	}
	
    
    private void writeSharedItems(PivotCache c) throws IOException {
        PivotCacheRecords records = c.getRecords();
        // One group of records is written per cache record. xJ is passed on as the column used
        // with records.getIndex.
        for ( int xJ = 0; xJ < records.getRecordCount(); ++xJ ) {
            writeItemsForField( xJ, c );
        }
    } 
    
    private void writeItemsForField( int column, PivotCache c ) throws IOException {

        // The index record comes first, and the overflow values for the same record follow it.
        writeItemIndexes( column, c );
        // write the values, if over the limit
        writeItemValues( column, c );
    }

    private void writeItemValues( int column, PivotCache c ) throws IOException {

        PivotCacheRecords records = c.getRecords();
        PivotField xField;
        PivotItem xItem;
        PivotItemList xShared;

        // This loop assumes the cache has at least as many fields as records.getFieldCount(). The
        // same holds in writeItemIndexes.
        for ( int xI = 0; xI < records.getFieldCount(); ++xI ) {
            xField = c.getField( xI );

            if ( PivotUtil.hasSharedItems( xField ) ) {
                xShared = PivotUtil.getSharedItems( xField );
                if ( xShared.getCount() > 32500 ) {
                    // For an overflowing field, the stored index picks the actual item, which is
                    // written as a full item record.
                    xItem = xShared.getItem( records.getIndex( xI, column ) );
                    writeFieldItem( xItem );
                }
            }
        }
    }
    
    private void writeItemIndexes( int column, PivotCache c ) throws IOException {

        PivotField xField;
        PivotItemList xShared;

        // Record 200 holds one index for each field that has 32500 or fewer shared items, taking 2
        // bytes if the field has a wide index and 1 otherwise. For example, one wide field, one
        // narrow field and one overflowing field give a 3-byte payload.
        this.startRecord( (short) 200 );

        PivotCacheRecords records = c.getRecords();

        for ( int row = 0; row < records.getFieldCount(); ++row ) {
            xField = c.getField( row );
            if ( PivotUtil.hasSharedItems( xField ) ) {
                xShared = PivotUtil.getSharedItems( xField );

                if ( xShared.getCount() <= 32500 ) {
                	int index = records.getIndex( row, column );
                    // write the column index
                	if(xField.hasWideIndex()){
                		this.writeShortValue( index );
                	}
                	else{
                		this.writeByteValue(index);
                	}
                }
            }
        }
        this.flushRecord();
    }
    
    /**
     * Writes the end record (record 10).
     */
    private void writeCacheEnd() throws IOException{
        
        this.startRecord( (short) 10 );
        this.flushRecord();
    }
    
    /**
     * Writes the cache header (record 198).
     */
    private void writeCacheHeader( PivotCache cache, int xcount ) throws IOException {

        this.startRecord( (short) 198 );

        PivotCacheRecords recs = cache.getRecords();
        int countOfRecs = recs.getRecordCount();
        // The record count is a 4-byte int, followed by the cache id as a short.
        this.writeInt( countOfRecs );
        this.writeShortValue( xcount );
        // A cache with records is written as valid and saving its data; its other flags, as
        // refresh on load, are written as they are, and the cache is left unchanged.
        int nCacheAtr = cache.getCacheAttributes();
        // & binds tighter than |, so the bit with value 2 is cleared and then the bit with value 1
        // is set. For example, 0x06 becomes 0x05.
        if ( countOfRecs != 0 ) {
            //clear BIT invalid, set BIT save data
            nCacheAtr = nCacheAtr & ~0x02 | 0x01;
        }
        this.writeShortValue( nCacheAtr );
        int xRes = 0;
        this.writeShortValue( xRes );
        // The record field count goes in first, followed by the cache's own field count.
        int dCRC = recs.getFieldCount();
        this.writeShortValue( dCRC );
        // field count
        int ifStnm = cache.getFieldCount();
        this.writeShortValue( ifStnm );

        this.writeShortValue( 0 );

        // source type
        int nStm = cache.getSource().getType();
        this.writeShortValue( nStm );
        // name of the source
        String source = cache.getSourceName();
        // A missing name is written as an empty string, whose 2-byte count is 0.
        if ( source == null ) source = ""; // a cache built without a name
        writeEncodedStringWithCount( source, getEncodingName(), 2 );
        
        this.flushRecord();
    }
}
