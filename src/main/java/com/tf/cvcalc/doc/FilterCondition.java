package com.tf.cvcalc.doc;

/**
 * One condition of an autofilter column: an operator and a value. The operators are those of the
 * BIFF8 AUTOFILTER record (1 less, 2 equal, 3 less or equal, 4 greater, 5 not equal, 6 greater or
 * equal); the values {@link #BLANK} and {@link #NOT_BLANK} select empty and non-empty cells.
 */
public class FilterCondition {

    /**
     * Both hold the same text, so tell them apart by reference (==), never by comparing text.
     */
    public static final FilterValue BLANK = new FilterValue("");
    public static final FilterValue NOT_BLANK = new FilterValue("");

    private final byte operator;
    private final FilterValue value;

    public FilterCondition(byte operator, FilterValue value) {
        this.operator = operator;
        this.value = value;
    }

    public byte getOperator() {
        return operator;
    }

    public FilterValue getValue() {
        return value;
    }
}
