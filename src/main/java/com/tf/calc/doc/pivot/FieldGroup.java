package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * A name used by a pivot formula (SXNAME): the field it names and, for an item reference, the
 * field and item pairs (SXPAIR) that make it up.
 */
public class FieldGroup {

    private int flags;
    private int fieldIndex;
    private final List<GroupEntry> pairs = new ArrayList<>();

    /** Sets the SXNAME flags. */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getNameFlags() {
        return flags;
    }

    /** Sets the index of the cache field the name refers to. */
    public void setNationalLanguage(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public void addEntry(GroupEntry pair) {
        pairs.add(pair);
    }

    public int getPairCount() {
        return pairs.size();
    }

    public GroupEntry getPair(int index) {
        // Pairs keep the order added; an index of getPairCount or more throws
        // IndexOutOfBoundsException.
        return pairs.get(index);
    }
}
