package com.tf.cvcalc.base.formula;

/**
 * The fixed pieces of formula text that the formula writers put together. Entry 5 stands for
 * the address of the reference being written: a writer hook appends it where the address
 * belongs, and {@link com.tf.cvcalc.doc.formula.FormulaWriter} puts the address in its place.
 */
public final class FormulaStrings {

    /** "=", "!", ":", "'", "#REF!" and the address place holder. */
    public static final String[] STRINGS = {"=", "!", ":", "'", "#REF!", "\uE000"};

    /**
     * No instances. Writers pick the pieces from STRINGS by position, so the order of the entries
     * must not change.
     */
    private FormulaStrings() {
    }
}
