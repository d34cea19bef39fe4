/*
 * Wraps one string as a pivot cache item whose type is always TYPE_STRING.
 */
package com.tf.calc.doc.pivot;

/**
 * A pivot cache item holding a string.
 */
public class PivotStringItem extends PivotItem {

    private final String value;

    public PivotStringItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public byte getType() {
        return TYPE_STRING;
    }

    /**
     * Gives the base class the same string that getValue returns.
     */
    protected Object value() {
        return value;
    }
}
