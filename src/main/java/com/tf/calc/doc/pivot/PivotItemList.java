package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a pivot cache field, in index order (the record indexes of the cache refer to
 * them), and the item selected in it.
 */
public class PivotItemList {

    private final List<PivotItem> items = new ArrayList<>();
    /**
     * Stays -1 until select runs. select does not check the index against getCount.
     */
    private int selected = -1;

    public void addItem(PivotItem item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public PivotItem getItem(int index) {
        // Throws for an index outside 0 to getCount() - 1.
        return items.get(index);
    }

    /** Selects the item at the index, for example the item a page field shows. */
    public void select(int index) {
        selected = index;
    }
}
