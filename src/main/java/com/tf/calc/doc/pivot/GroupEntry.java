package com.tf.calc.doc.pivot;

/**
 * A field and item pair of a pivot formula name (SXPAIR). The setters carry the reader's names,
 * the getters the XLS writer's; each pair works on one SXPAIR value, in record order.
 */
public class GroupEntry {

    /**
     * All three are 0 until their setters run.
     */
    private int fieldIndex;
    private int itemIndex;
    /**
     * No setter takes the third SXPAIR value, so it is not kept.
     */
    private int flags;

    /** Sets the field index (first SXPAIR value). */
    public void setItemValue(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    /** Sets the item index (second SXPAIR value). */
    public void setItemFlags(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    /** Sets the flags (fourth SXPAIR value). */
    public void setNameLength(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
