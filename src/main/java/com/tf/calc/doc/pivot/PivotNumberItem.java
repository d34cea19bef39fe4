/*
 * Holds one number as a cache item; its type and boxed value form the key that matches shared
 * items.
 */
package com.tf.calc.doc.pivot;

/**
 * A pivot cache item holding a number.
 */
public class PivotNumberItem extends PivotItem {

    private final double value;

    public PivotNumberItem(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public byte getType() {
        return TYPE_NUMBER;
    }

    /**
     * Boxes to Double, whose equals tells 0.0 from -0.0, so they become two keys.
     */
    protected Object value() {
        return value;
    }
}
