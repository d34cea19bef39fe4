package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * A pivot cache field of discrete groups: its items (the groups) and, for each item of the base
 * field, the index of the group holding it (SXGROUPINFO).
 */
public class PivotGroupField extends PivotItemField implements PivotDerivedField {

    /**
     * Position i stands for base field item i, and its value is the index of that item's group
     * among this field's items.
     */
    private final List<Integer> groups = new ArrayList<>();

    public PivotGroupField(String name) {
        super(name);
    }

    public int getType() {
        return TYPE_GROUP;
    }

    public void addItemIndex(int groupIndex) {
        groups.add(groupIndex);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getGroup(int index) {
        return groups.get(index);
    }
}
