package com.tf.cvcalc.doc;

/**
 * A formula shared by the cells of a range (BIFF SHRFMLA, XLSX t="shared"); each cell gets the
 * tokens moved to its own place.
 */
public class SharedFormula implements RangeFormula {

    private final CellRange range;
    private final byte[] tokens;

    public SharedFormula(CellRange range, byte[] tokens) {
        this.range = range;
        this.tokens = tokens;
    }

    public CellRange getRange() {
        return range;
    }

    /** The tokens as written for the range's first cell (XLSX) or with relative offsets (BIFF). */
    public byte[] getTokens() {
        // The array itself is returned, so changing it changes the formula of every cell that
        // shares it.
        return tokens;
    }
}
