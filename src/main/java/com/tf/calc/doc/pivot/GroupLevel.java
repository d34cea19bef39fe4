package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter of a pivot rule (SXFILT) and the item indexes (SXITM) it selects. The setters carry
 * the reader's names, the getters the XLS writer's; each pair works on one SXFILT value, in
 * record order.
 */
public class GroupLevel {

    private int fieldIndex;
    private int type;
    private int flags;
    private final List<Integer> items = new ArrayList<>();

    /**
     * Stores the field index that getFieldIndex returns.
     */
    public void setItemNumber(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    /**
     * Stores the filter type that getFilterType returns.
     */
    public void setParentLevel(int type) {
        this.type = type;
    }

    public int getFilterType() {
        return type;
    }

    /**
     * Stores the flags that getFilterFlags returns.
     */
    public void setGroupItemCount(int flags) {
        this.flags = flags;
    }

    public int getFilterFlags() {
        return flags;
    }

    /**
     * Items keep the order added, duplicates included.
     */
    public void addItemIndex(int index) {
        items.add(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getItem(int index) {
        return items.get(index);
    }
}
