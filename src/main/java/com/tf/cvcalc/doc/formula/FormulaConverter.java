package com.tf.cvcalc.doc.formula;

/**
 * Writes formula tokens as text, with a leading "=". The mode says what kind of formula the
 * tokens are: {@link FormulaManager#CELL}, {@link FormulaManager#NAME} or
 * {@link FormulaManager#CHART}. Whether the text is A1 or R1C1 is the converter's own setting.
 * The text is null when the tokens cannot be written.
 */
public interface FormulaConverter {

    /** @param context the workbook and sheet the formula belongs to */
    String toText(byte mode, byte[] tokens, FormulaContext context, int row, int col);

    /** @param sheetIndex the sheet the formula belongs to, -1 for the workbook */
    String toText(byte mode, byte[] tokens, int sheetIndex, int row, int col);
}
