package com.tf.calc.doc.pivot;

/**
 * Helpers for pivot caches and tables.
 */
public final class PivotUtil {

    private PivotUtil() {
    }

    /** The name of the stream of storage _SX_DB_CUR that holds the cache with the id: four hex digits. */
    public static String getStreamName(int id) {
        // Pads to four upper-case hex digits: id 10 gives "000A". An id above 0xFFFF gives more
        // than four.
        return String.format("%04X", id);
    }

    /** The name a pivot table gets when its file gives none. */
    public static String getDefaultName() {
        return "PivotTable1";
    }

    /**
     * The items the cache records index for the field: the items of a field with record values,
     * the group items of a range-grouped field; null for other fields.
     */
    public static PivotItemList getSharedItems(PivotField field) {
        if (field instanceof PivotColumnField) {
            return ((PivotColumnField) field).getItems();
        }
        // A field that is neither a column nor a row field answers null.
        return field instanceof PivotRowField ? ((PivotRowField) field).getGroupItems() : null;
    }

    public static boolean hasSharedItems(PivotField field) {
        return getSharedItems(field) != null;
    }

    /**
     * Whether the cache records hold a value for the field: a field with record values, or a
     * range-grouped field whose records index its group items.
     */
    public static boolean isValidField(PivotField field) {
        // && binds tighter than ||, so a column field always qualifies and a row field only when
        // indexed.
        return field instanceof PivotColumnField || field instanceof PivotRowField && field.isIndexed();
    }
}
