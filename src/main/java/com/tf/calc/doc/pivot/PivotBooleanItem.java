/*
 * Wraps one boolean as a pivot cache item, reported as TYPE_BOOLEAN and handed out boxed by
 * value().
 */
package com.tf.calc.doc.pivot;

/**
 * A pivot cache item holding a boolean.
 */
public class PivotBooleanItem extends PivotItem {

    private final boolean value;

    public PivotBooleanItem(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public byte getType() {
        return TYPE_BOOLEAN;
    }

    protected Object value() {
        return value;
    }
}
