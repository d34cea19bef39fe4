package com.tf.calc.doc.pivot;

import java.util.Arrays;

/**
 * The records of a pivot cache: for each record and field, the index of the field's item that
 * the record holds.
 */
public class PivotCacheRecords {

    /**
     * Indexed by field, then record. A column stays null until a value of its field is set, and
     * until then it reads as 0.
     */
    private int[][] indexes = new int[0][];
    private int recordCount;
    private boolean filled;

    /** Makes room for the fields and records, dropping the indexes held so far. */
    public void setSize(int fieldCount, int recordCount) {
        this.indexes = new int[fieldCount][];
        this.recordCount = recordCount;
        filled = false;
    }

    public int getFieldCount() {
        return indexes.length;
    }

    public int getRecordCount() {
        return recordCount;
    }

    /** Sets the item index of a field in a record; a field or record past the size widens it. */
    public void setIndex(int field, int record, int index) {
        if (field >= indexes.length) {
            // The new fields get null columns.
            indexes = Arrays.copyOf(indexes, field + 1);
        }
        recordCount = Math.max(recordCount, record + 1);
        int[] column = indexes[field];
        if (column == null || column.length <= record) {
            // A column grows to the whole record count, not just to the record. For example,
            // setting record 9 in a field of 4 records makes the count 10 and the column 10 long.
            indexes[field] = column = column == null ? new int[recordCount]
                    : Arrays.copyOf(column, recordCount);
        }
        column[record] = index;
        filled = true;
    }

    public int getIndex(int field, int record) {
        int[] column = indexes[field];
        // A null column, or a record past the column, reads as item index 0. A field at or past
        // getFieldCount throws.
        return column == null || record >= column.length ? 0 : column[record];
    }

    /** Whether any index was set since the last {@link #setSize}. */
    boolean isFilled() {
        return filled;
    }
}
