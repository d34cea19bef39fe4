package com.tf.calc.doc.pivot;

/**
 * A pivot cache item holding an error, as its BIFF error code.
 */
public class PivotFormulaItem extends PivotItem {

    private final byte value;

    public PivotFormulaItem(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public byte getType() {
        return TYPE_ERROR;
    }

    /**
     * Boxed to a Byte, so two errors with the same code give equal keys.
     */
    protected Object value() {
        return value;
    }
}
