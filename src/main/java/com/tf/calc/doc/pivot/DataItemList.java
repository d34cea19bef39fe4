package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The data area of a pivot table: its data fields (SXDI), in order.
 */
public class DataItemList {

    private final List<PivotFieldItem> items = new ArrayList<>();

    public void add(PivotFieldItem item) {
        items.add(item);
    }

    public List<PivotFieldItem> getItems() {
        // The live list: an item added through it raises getDataFieldCount.
        return items;
    }

    public int getDataFieldCount() {
        return items.size();
    }

    /** The table fields summed up, in data field order. */
    public List<Integer> getIndexes() {
        // A new list on each call, so changing it leaves the items alone.
        List<Integer> indexes = new ArrayList<>(items.size());
        for (PivotFieldItem item : items) {
            indexes.add(item.getItemIndex());
        }
        return indexes;
    }
}
