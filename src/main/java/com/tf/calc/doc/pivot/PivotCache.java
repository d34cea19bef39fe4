package com.tf.calc.doc.pivot;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.exception.PivotCacheException;
import com.tf.calc.doc.exception.PivotStateException;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.util.Cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pivot cache: the source of the data, the cache fields with their items, the calculated items
 * and the records (SXDB and the records of its _SX_DB_CUR stream). Pivot tables show the data of
 * a cache.
 */
public class PivotCache {

    /** SXDB flags: the records are saved with the file (fSaveData). */
    private static final int SAVE_DATA = 0x01;
    /** SXDB flags: the cache must be refreshed before use (fInvalid). */
    private static final int INVALID = 0x02;
    /** SXDB flags: the cache is refreshed when the file opens (fRefreshOnLoad). */
    private static final int REFRESH_ON_LOAD = 0x04;

    /**
     * The constructor rejects null, but setSource accepts it.
     */
    private PivotSource source;
    private int attributes;
    private String sourceName;
    private double refreshDate;
    private boolean loaded;
    private final PivotCacheRecords records = new PivotCacheRecords();
    private final List<PivotField> fields = new ArrayList<>();
    private final List<PivotFieldGroup> fieldGroups = new ArrayList<>();

    /**
     * @param source where the data comes from
     * @param refreshOnLoad whether the cache is refreshed when the file opens
     * @throws PivotCacheException if there is no source
     */
    public PivotCache(PivotSource source, boolean refreshOnLoad) throws PivotCacheException {
        // Checked before any field is set.
        if (source == null) {
            throw new PivotCacheException("A pivot cache needs a source");
        }
        this.source = source;
        // The other SXDB flags start at 0.
        setRefreshOnLoad(refreshOnLoad);
    }

    public PivotSource getSource() {
        return source;
    }

    /**
     * Sets the source and, for a sheet range bound to its sheet, loads the fields and records
     * from it.
     * @throws PivotStateException if the source is a worksheet source but no sheet range bound to
     *     its sheet
     */
    public void setSource(PivotSource source) throws PivotStateException {
        // The source is replaced before the check, so a call that throws still leaves the new
        // source set.
        this.source = source;
        if (source instanceof WorksheetSource) {
            SourceReference ref = ((WorksheetSource) source).getReference();
            // Only a SheetRangeSource carries a sheet; unlike loadFromDocument, no sheet is looked
            // up by name.
            Sheet sheet = ref instanceof SheetRangeSource ? ((SheetRangeSource) ref).getSheet() : null;
            if (sheet == null) {
                throw new PivotStateException("The pivot cache source is no sheet range bound to its sheet");
            }
            load(sheet, ((SheetRangeSource) ref).getRange());
        }
    }

    /** 0 until the records are read from the file or loaded from the workbook, then 1. */
    public int getLoadState() {
        // Either a load from a sheet or filled records counts; loaded is never cleared.
        return loaded || records.isFilled() ? 1 : 0;
    }

    /** Sets the SXDB flags. */
    public void setCacheAttributes(byte flags) {
        // The mask makes the signed byte 0..255: (byte) 0x85 gives 133, not -123.
        attributes = flags & 0xFF;
    }

    /** The SXDB flags. */
    public int getCacheAttributes() {
        return attributes;
    }

    public boolean isSaveData() {
        return (attributes & SAVE_DATA) != 0;
    }

    public void setSaveData(boolean on) {
        setAttribute(SAVE_DATA, on);
    }

    public void setInvalid(boolean on) {
        setAttribute(INVALID, on);
    }

    public boolean isRefreshOnLoad() {
        return (attributes & REFRESH_ON_LOAD) != 0;
    }

    public void setRefreshOnLoad(boolean on) {
        setAttribute(REFRESH_ON_LOAD, on);
    }

    private void setAttribute(int bit, boolean on) {
        // Changes just the one bit: 0x05 with INVALID on gives 0x07, then SAVE_DATA off gives
        // 0x06.
        attributes = on ? attributes | bit : attributes & ~bit;
    }

    /** Sets the name the SXDB record ends with (who last refreshed the cache). */
    public void setName(String name) {
        sourceName = name;
    }

    /** The name set by {@link #setName}. */
    public String getSourceName() {
        return sourceName;
    }

    /** Sets when the cache was last refreshed, as a serial date. */
    public void setRefreshTime(double date) {
        refreshDate = date;
    }

    public double getRefreshDate() {
        return refreshDate;
    }

    public PivotCacheRecords getRecords() {
        return records;
    }

    /** Whether the cache stream holds the records (saved data and at least one record). */
    public boolean hasItemTable() {
        // SAVE_DATA with zero records, or records without SAVE_DATA, both count as none.
        return isSaveData() && records.getRecordCount() > 0;
    }

    public void addField(PivotField field) {
        fields.add(field);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public PivotField getField(int index) {
        return fields.get(index);
    }

    /** Adds a calculated item. */
    public void addFieldGroup(PivotFieldGroup group) {
        fieldGroups.add(group);
    }

    public int getFieldGroupCount() {
        return fieldGroups.size();
    }

    public PivotFieldGroup getFieldGroup(int index) {
        return fieldGroups.get(index);
    }

    /** Sets the SXFDB flags that tell which kinds of items the field holds. */
    public void updateItemFlags(PivotField field, boolean dates, boolean numbers, boolean others) {
        field.setFlag(PivotField.DATES, dates);
        field.setFlag(PivotField.NUMBERS, numbers);
        field.setFlag(PivotField.TEXTS, others);
        // NON_DATES is set when anything but dates was seen: dates and blanks set DATES, TEXTS and
        // NON_DATES.
        field.setFlag(PivotField.NON_DATES, numbers || others);
    }

    /**
     * Loads the fields and records from the source range of the workbook: its first row names the
     * fields, each further row is a record. Fields the cache has already keep their items, and
     * new values are added to them. A source that is no sheet range of the workbook (a name, an
     * external source, a missing sheet) loads nothing and marks the cache invalid, to be
     * refreshed.
     */
    public void loadFromDocument(CalcDocument document) {
        SourceReference ref = source instanceof WorksheetSource ? ((WorksheetSource) source).getReference() : null;
        SheetRangeSource range = ref instanceof SheetRangeSource ? (SheetRangeSource) ref : null;
        Sheet sheet = range == null ? null : range.getSheet();
        // A bound sheet wins; the sheet name is looked up only when the range has no sheet.
        if (range != null && sheet == null) {
            int index = document.getSheetIndex(range.getSheetName());
            // A negative index means that no sheet has that name.
            sheet = index < 0 ? null : document.getSheet(index);
        }
        if (sheet == null) {
            // Only the flag changes; fields and records are kept.
            setInvalid(true);
            return;
        }
        // range is not null here, because a found sheet implies a range.
        load(sheet, range.getRange());
    }

    private void load(Sheet sheet, CellRange range) {
        int top = range.getFirstRow();
        int left = range.getFirstColumn();
        // The bounds are inclusive: columns 0..2 give 3 fields.
        int columns = range.getLastColumn() - left + 1;
        // The first row names the fields, so rows 0..10 give 10 records; a one-row range gives 0,
        // and a last row above the first also gives 0.
        int count = Math.max(0, range.getLastRow() - top);
        // Only columns past the existing fields get new fields, and existing fields keep their
        // names; an empty header cell gives the name "".
        for (int j = fields.size(); j < columns; j++) {
            char[] name = sheet.getCellChars(top, left + j);
            addField(new PivotColumnField(name == null ? "" : new String(name)));
        }
        // Sized for every field, which can be more than the range's columns.
        records.setSize(fields.size(), count);
        for (int j = 0; j < columns; j++) {
            // A column whose field is not a PivotColumnField gets no record indexes from the
            // sheet.
            if (fields.get(j) instanceof PivotColumnField) {
                loadField((PivotColumnField) fields.get(j), j, sheet, top + 1, left + j, count);
            }
        }
        // The cache is marked loaded and valid only after every column is read.
        loaded = true;
        setInvalid(false);
    }

    private void loadField(PivotColumnField field, int j, Sheet sheet, int top, int col, int count) {
        PivotItemList items = field.getItems();
        Map<Object, Integer> indexes = new HashMap<>();
        for (int k = 0; k < items.getCount(); k++) {
            // When two existing items share a key, the first index is kept.
            indexes.putIfAbsent(items.getItem(k).getKey(), k);
        }
        boolean dates = false;
        boolean numbers = false;
        boolean others = false;
        for (int i = 0; i < count; i++) {
            PivotItem item = itemOf(sheet, top + i, col);
            Integer k = indexes.get(item.getKey());
            if (k == null) {
                // New values go after the existing items, so item indexes that records already use
                // stay valid.
                k = items.getCount();
                items.addItem(item);
                indexes.put(item.getKey(), k);
            }
            // Arguments are field, record, item.
            records.setIndex(j, i, k);
            dates |= item.getType() == PivotItem.TYPE_DATE;
            numbers |= item.getType() == PivotItem.TYPE_NUMBER;
            // Blanks, strings, booleans and errors all count as others.
            others |= item.getType() != PivotItem.TYPE_DATE && item.getType() != PivotItem.TYPE_NUMBER;
        }
        field.setSharedItemsStored(true);
        // Set only above 255 items: 256 items set it, 255 do not.
        field.setFlag(PivotField.WIDE_INDEXES, items.getCount() > 255);
        updateItemFlags(field, dates, numbers, others);
    }

    /** The cache item for the value of a cell (a formula's cached result); numbers stay numbers. */
    private static PivotItem itemOf(Sheet sheet, int row, int col) {
        Row r = sheet.getRow(row);
        Cell cell = r == null ? null : r.getCell(col);
        if (cell == null) {
            // A missing row or cell gives the same blank item as a blank cell.
            return new PivotBlankItem();
        }
        switch (cell.getType()) {
            case Cell.TYPE_NUMBER:
                return new PivotNumberItem(cell.getNumericValue());
            case Cell.TYPE_STRING:
                // Reading through getCellChars turns a shared-string index into its text.
                return new PivotStringItem(new String(sheet.getCellChars(row, col)));
            case Cell.TYPE_BOOLEAN:
                return new PivotBooleanItem(cell.getBooleanValue());
            case Cell.TYPE_ERROR:
                // The cast keeps only the low 8 bits of the error code.
                return new PivotFormulaItem((byte) cell.getErrorCode());
            default:
                // Any other type, blank included, gives a blank item.
                return new PivotBlankItem();
        }
    }
}
