package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * Range formulas read so far (shared and array formulas), looked up by a cell they cover.
 */
public class FormulaList {

    private final List<RangeFormula> formulas = new ArrayList<>();

    public void add(RangeFormula formula) {
        formulas.add(formula);
    }

    public RangeFormula get(int index) {
        return formulas.get(index);
    }

    /**
     * Later formulas shift down one index.
     */
    public RangeFormula remove(int index) {
        return formulas.remove(index);
    }

    public int size() {
        return formulas.size();
    }

    /**
     * The first formula whose range holds the cell, or null; typed as the caller expects (a
     * list holding only shared formulas gives a {@link SharedFormula}).
     */
    @SuppressWarnings("unchecked")
    public <T extends RangeFormula> T find(int row, int col) {
        // Searches in the order formulas were added, so with overlapping ranges the earliest added
        // wins.
        for (RangeFormula f : formulas) {
            if (f.getRange().contains(row, col)) {
                // Unchecked: a wrong T fails with ClassCastException where the caller assigns the
                // result.
                return (T) f;
            }
        }
        return null;
    }
}
