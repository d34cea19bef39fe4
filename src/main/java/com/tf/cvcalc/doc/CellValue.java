package com.tf.cvcalc.doc;

/**
 * A cached cell value of an external sheet or an array constant, typed by its BIFF code.
 */
public class CellValue {

    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_BOOLEAN = 4;
    /**
     * The codes are separate bits (1, 2, 4, 16), so several can be combined in a mask.
     */
    public static final int TYPE_ERROR = 16;

    private final int type;
    private final Object value;

    /** @param value a Double, String, Boolean, or the error code as an Integer */
    public CellValue(int type, Object value) {
        this.type = type;
        // Nothing checks that the class of value matches type.
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
