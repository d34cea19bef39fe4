package com.tf.cvcalc.base.util;

/**
 * A typed value of a BIFF record: its type code, an index it refers to and its value.
 */
public class TypedValue {

    private final int type;
    private final long index;
    private final long value;

    /**
     * The long fields hold an unsigned 32-bit record value, up to 4294967295, without turning
     * negative.
     */
    public TypedValue(int type, long index, long value) {
        this.type = type;
        this.index = index;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public long getIndex() {
        return index;
    }

    public long getValue() {
        return value;
    }
}
