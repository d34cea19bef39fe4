package com.tf.calc.doc.pivot;

/**
 * A pivot cache item holding a date or time, as a serial number of the workbook's date system.
 */
public class PivotFormattedItem extends PivotItem {

    private final double value;

    public PivotFormattedItem(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public byte getType() {
        return TYPE_DATE;
    }

    /**
     * Boxed to a Double, so two dates with the same serial number give equal keys.
     */
    protected Object value() {
        return value;
    }
}
