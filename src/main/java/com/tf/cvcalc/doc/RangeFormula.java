package com.tf.cvcalc.doc;

/**
 * A formula that covers a range of cells (a shared or an array formula).
 */
public interface RangeFormula {

    /**
     * The whole block of cells the formula covers, not a single cell of it.
     */
    CellRange getRange();
}
