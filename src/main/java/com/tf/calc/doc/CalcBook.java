package com.tf.calc.doc;

/**
 * The workbook of the spreadsheet program as the filters that also name the sheet
 * {@code CalcDocument} see it; {@link CalcDocument} implements it.
 */
public interface CalcBook {

    /** The lookup of the comments of the workbook's cells. */
    CommentManager getCommentManager();

    /** The formula service that writes A1 text. */
    com.tf.cvcalc.doc.formula.FormulaManager getFormulaManager();

    /** The formula service that writes R1C1 text, as SpreadsheetML holds formulas. */
    com.tf.cvcalc.doc.formula.FormulaManager getFormulaHandler();

    com.tf.cvcalc.doc.DefinedNameTable getDefinedNames();

    /**
     * Returns the cvcalc sheet type. The fully qualified name keeps it apart from this package's
     * CalcDocument.
     */
    com.tf.cvcalc.doc.CalcDocument getSheet(int index);
}
