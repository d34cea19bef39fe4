package com.tf.cvcalc.doc.chart.rec;

/**
 * The scale of a category or series axis (BIFF8 CatSerRange record, 0x1020).
 */
public class CategoryRangeRecord extends ChartRecord {

    public static final int SID = 0x1020;

    public CategoryRangeRecord(byte[] data) {
        // Body of 8 bytes: offset 0 is not read, the intervals are at 2 and 4, the flags at 6.
        super(SID, data, 8);
    }

    /** The number of categories between two labels. */
    public short getLabelInterval() {
        return s16(2);
    }

    /** The number of categories between two tick marks. */
    public short getMarkInterval() {
        return s16(4);
    }

    /** True if the value axis crosses between two categories, not at a category. */
    public boolean isBetweenCategories() {
        // The three flags share the field at offset 6, so flags 0x0005 mean between categories and
        // reversed.
        return bit(6, 1);
    }

    /** True if the value axis crosses at the last category. */
    public boolean isCrossesAtMax() {
        return bit(6, 2);
    }

    /** True if the categories run in reverse order. */
    public boolean isReversed() {
        return bit(6, 4);
    }
}
