package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeFormula;

/**
 * An array formula (BIFF ARRAY, XLSX t="array"): one formula over a range of cells, each of
 * which holds a tExp token pointing at the range's first cell.
 */
public class ArrayFormula implements RangeFormula {

    private final CalcSheet sheet;
    private final CellRange range;
    private final byte[] tokens;
    private final byte flags;

    /** @param flags the BIFF ARRAY option flags (bit 0: always calculate) */
    public ArrayFormula(CalcSheet sheet, CellRange range, byte[] tokens, byte flags) {
        this.sheet = sheet;
        this.range = range;
        // The token array is kept as given and returned by getFormulaBytes without a copy.
        this.tokens = tokens;
        this.flags = flags;
    }

    public CalcSheet getSheet() {
        return sheet;
    }

    public CellRange getRange() {
        return range;
    }

    public byte[] getFormulaBytes() {
        return tokens;
    }

    public boolean isAlwaysCalculate() {
        // Only bit 0 of the flags is read.
        return (flags & 1) != 0;
    }
}
