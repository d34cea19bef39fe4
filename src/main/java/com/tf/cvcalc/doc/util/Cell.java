package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.doc.Workbook;

/**
 * A cell's value and its cell format (XF) index. A string cell holds an index into the
 * workbook's shared-string table; an error cell a BIFF error code.
 */
public class Cell {

    public static final byte TYPE_BLANK = 0;
    public static final byte TYPE_NUMBER = 1;
    public static final byte TYPE_STRING = 2;
    public static final byte TYPE_BOOLEAN = 3;
    public static final byte TYPE_ERROR = 4;

    /**
     * A new cell is TYPE_BLANK (0) until a setter runs.
     */
    protected byte type;
    protected double number;
    /** The shared-string index, the error code or the boolean (1 true). */
    protected int code;
    protected int styleIndex;

    /**
     * The cell starts blank and holds only the format index.
     */
    public Cell(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public static Cell number(double value, int styleIndex) {
        Cell c = new Cell(styleIndex);
        c.setNumber(value);
        return c;
    }

    public static Cell string(int stringIndex, int styleIndex) {
        Cell c = new Cell(styleIndex);
        c.setString(stringIndex);
        return c;
    }

    public void setNumber(double value) {
        type = TYPE_NUMBER;
        number = value;
    }

    public void setString(int stringIndex) {
        type = TYPE_STRING;
        // The string index shares the code field with errors and booleans, so each setter
        // overwrites the others. The number field is separate and keeps its last value.
        code = stringIndex;
    }

    public void setBoolean(boolean value) {
        type = TYPE_BOOLEAN;
        code = value ? 1 : 0;
    }

    public void setError(int errorCode) {
        type = TYPE_ERROR;
        code = errorCode;
    }

    /** The type of the value, or of the cached result of a formula. */
    public byte getType() {
        return type;
    }

    public boolean isFormula() {
        // A plain cell is never a formula.
        return false;
    }

    public boolean isEmpty() {
        return type == TYPE_BLANK;
    }

    public boolean isNumeric() {
        return type == TYPE_NUMBER;
    }

    public boolean isString() {
        return type == TYPE_STRING;
    }

    public boolean isBoolean() {
        return type == TYPE_BOOLEAN;
    }

    public boolean isError() {
        return type == TYPE_ERROR;
    }

    /**
     * The getters do not check the type. On a non-number cell this returns the last number set, or
     * 0.0 for a cell never set.
     */
    public double getNumericValue() {
        return number;
    }

    public int getStringIndex() {
        return code;
    }

    public boolean getBooleanValue() {
        // Any non-zero code reads as true.
        return code != 0;
    }

    public int getErrorCode() {
        return code;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    /** The text of a string value, null for other types. */
    public String getStringValue(Workbook book) {
        return type == TYPE_STRING ? book.getString(code) : null;
    }

    /** The value as a Double, String, Boolean or the error text; null for a blank cell. */
    public Object getValue(Workbook book) {
        switch (type) {
            case TYPE_NUMBER:
                return Double.valueOf(number);
            case TYPE_STRING:
                // The index is looked up in the book's shared-string table.
                return book.getString(code);
            case TYPE_BOOLEAN:
                return Boolean.valueOf(code != 0);
            case TYPE_ERROR:
                // Error cells give the text of the code, not the code itself.
                return ErrorCodes.toText(code);
            default:
                return null;
        }
    }
}
