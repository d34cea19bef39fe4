package com.tf.calc.doc.pivot;

/**
 * A data field of a pivot table (SXDI): the table field it sums up, the function, how the value
 * shows, its base field and item, its number format and its caption. The setters carry the
 * reader's names and the getters the XLS writer's; each pair works on one SXDI value, in record
 * order.
 */
public class PivotFieldItem {

    /**
     * The table field and the function are fixed at construction. The other values start as 0 or
     * null until their setters run.
     */
    private final int fieldIndex;
    private final byte function;
    /**
     * The pairs are setBaseField with getLastOffset, setBaseItem with getCount, setNumberFormat
     * with getBaseItem, and setFlags with getFlags.
     */
    private byte display;
    private int baseField;
    private int baseItem;
    private short numberFormat;
    private String name;

    /**
     * @param fieldIndex the table field summed up
     * @param function the function: 0 sum, 1 count, 2 average, 3 max, 4 min, 5 product,
     *     6 count nums, 7 stdev, 8 stdevp, 9 var, 10 varp
     */
    public PivotFieldItem(int fieldIndex, byte function) {
        this.fieldIndex = fieldIndex;
        this.function = function;
    }

    public int getItemIndex() {
        return fieldIndex;
    }

    public byte getFirstOffset() {
        return function;
    }

    /** Sets how the value shows (SXDI df: normal, difference from, percent of, ...). */
    public void setBaseField(byte display) {
        this.display = display;
    }

    public byte getLastOffset() {
        return display;
    }

    /** Sets the base field of the shown value (SXDI isxvd). */
    public void setBaseItem(int field) {
        baseField = field;
    }

    public int getCount() {
        return baseField;
    }

    /** Sets the base item of the shown value (SXDI isxvi). */
    public void setNumberFormat(int item) {
        baseItem = item;
    }

    public int getBaseItem() {
        return baseItem;
    }

    /** Sets the number format (SXDI ifmt). */
    public void setFlags(short format) {
        numberFormat = format;
    }

    public short getFlags() {
        return numberFormat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return name;
    }
}
