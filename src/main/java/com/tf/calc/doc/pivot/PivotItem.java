package com.tf.calc.doc.pivot;

import java.util.AbstractMap;

/**
 * A value of a pivot cache field (a shared item or a value of a cache record). The type codes are
 * those the XLS writer maps to the cache item records: 3 number (SXNUM), 4 string (SXSTRING),
 * 5 boolean (SXBOOL), 6 error (SXERR), 7 date (SXDTR), 8 blank (SXNIL).
 */
public abstract class PivotItem {

    public static final byte TYPE_NUMBER = 3;
    public static final byte TYPE_STRING = 4;
    public static final byte TYPE_BOOLEAN = 5;
    public static final byte TYPE_ERROR = 6;
    public static final byte TYPE_DATE = 7;
    public static final byte TYPE_BLANK = 8;

    public abstract byte getType();

    /** The value as an object, null for a blank. */
    protected abstract Object value();

    /**
     * A key equal for two items of the same type and value, used to find an item among a
     * field's shared items.
     */
    public Object getKey() {
        // Two entries are equal when both type and value are. So a number 1.0 and a date 1.0
        // differ, while two blanks with null values are equal.
        return new AbstractMap.SimpleImmutableEntry<>(getType(), value());
    }
}
