package com.tf.calc.doc;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellValues;
import com.tf.cvcalc.doc.formula.FormulaContext;
import com.tf.cvcalc.doc.util.Cell;

/**
 * A cell holding a formula: its tokens (the model's BIFF8 form), its place, the BIFF FORMULA
 * option flags, and its cached result in the value fields of {@link Cell} (a string result as a
 * shared-string index, so the sheet shows it as any string).
 */
public class FormulaCell extends Cell {

    /** FORMULA option flag: calculate the formula whenever the workbook is calculated. */
    public static final int ALWAYS_CALCULATE = 0x01;

    private final CalcDocument sheet;
    private final int row;
    private final int column;
    /**
     * The array is stored as given, and getFormula returns that same array, so a change to it
     * changes the formula.
     */
    private final byte[] tokens;
    private final byte flags;

    public FormulaCell(CalcDocument sheet, int row, int column, byte[] tokens, byte flags,
            int styleIndex) {
        super(styleIndex);
        this.sheet = sheet;
        this.row = row;
        this.column = column;
        this.tokens = tokens;
        this.flags = flags;
    }

    public boolean isFormula() {
        return true;
    }

    /**
     * Takes the result from the 8 bytes of a BIFF FORMULA record; a string result that a STRING
     * record gives later, or an empty one, leaves the cell without a value.
     */
    public void setResult(long result) {
        switch (CellValues.typeOf(result)) {
            case TYPE_NUMBER:
                // A number result is the whole 8 bytes read as an IEEE double.
                setNumber(Double.longBitsToDouble(result));
                break;
            case TYPE_BOOLEAN:
                setBoolean(CellValues.valueOf(result) != 0);
                break;
            case TYPE_ERROR:
                setError(CellValues.valueOf(result));
                break;
            default:
                // Covers string and empty results; the cell reads as blank until setResult(String)
                // gives the string.
                type = TYPE_BLANK;
        }
    }

    /** Takes a string result, which goes to the workbook's shared-string table. */
    public void setResult(String result) {
        // The cell stores only the index the workbook returns, not the text.
        setString(sheet.getWorkbook().addSharedString(result));
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getSheetIndex() {
        return sheet.getSheetIndex();
    }

    /** The formula tokens. */
    public byte[] getFormula() {
        return tokens;
    }

    /** The workbook and sheet the formula belongs to. */
    public FormulaContext getContext() {
        return sheet.getFormulaContext();
    }

    public boolean isAlwaysCalculate() {
        // Only bit 0 is tested; no getter reads the other bits of the flags.
        return (flags & ALWAYS_CALCULATE) != 0;
    }
}
