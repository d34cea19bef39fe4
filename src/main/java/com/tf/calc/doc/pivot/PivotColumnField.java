package com.tf.calc.doc.pivot;

/**
 * A pivot cache field whose values the cache records give, by index into its shared items or
 * inline.
 */
public class PivotColumnField extends PivotField {

    /**
     * Created here and final, so getItems never returns null. Callers add to this list in place.
     */
    private final PivotItemList items = new PivotItemList();

    public PivotColumnField(String name) {
        super(name);
    }

    public int getType() {
        return TYPE_COLUMN;
    }

    /** The shared items. */
    public PivotItemList getItems() {
        return items;
    }
}
