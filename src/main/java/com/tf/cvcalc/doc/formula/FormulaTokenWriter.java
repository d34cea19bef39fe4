package com.tf.cvcalc.doc.formula;

/**
 * Pieces of reference text for the formula writer's hooks.
 */
public final class FormulaTokenWriter {

    private FormulaTokenWriter() {
    }

    /**
     * Appends the text that goes before the reference's address: the sheet part and '!' of a
     * reference into the workbook's own sheets, the book part ("[1]") of an external one.
     */
    public static void appendTokenPrefix(FormulaToken token, StringBuilder text) {
        // The writer sets the prefix just before; an unset prefix appends nothing.
        text.append(token.getPrefix());
    }
}
