package com.tf.cvcalc.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items in index order, such as a workbook's defined names.
 */
public class ItemList {

    private final List<ListItem> items = new ArrayList<>();

    /** Adds the item at the end; answers its index. */
    public int add(ListItem item) {
        items.add(item);
        // An index is the position in adding order. Nothing here removes items, so an index stays
        // valid.
        return items.size() - 1;
    }

    public ListItem get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public ListItem[] getItems() {
        // This is a new array on each call, so changing it leaves the list as it is.
        return items.toArray(new ListItem[0]);
    }
}
