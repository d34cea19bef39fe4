package com.tf.cvcalc.doc;

import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.FormulaCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The array formulas of a sheet.
 */
public class ArrayFormulaManager {

    private final List<ArrayFormula> arrays = new ArrayList<>();

    public void add(ArrayFormula array) {
        arrays.add(array);
    }

    public ArrayFormula get(int index) {
        return arrays.get(index);
    }

    public int size() {
        return arrays.size();
    }

    /** The array formula whose range holds the cell, or null. */
    public ArrayFormula findArray(int row, int col) {
        // A linear scan in the order the arrays were added; if ranges overlap, the first one added
        // wins.
        for (ArrayFormula a : arrays) {
            if (a.getRange().contains(row, col)) {
                return a;
            }
        }
        return null;
    }

    /** The array formula whose range starts at the cell, or null for any other cell. */
    public ArrayFormula getArrayFor(FormulaCell cell) {
        ArrayFormula a = findArray(cell.getRow(), cell.getColumn());
        // Only the top-left cell of the range gets the array; any other cell of it, or a cell
        // outside every range, gives null.
        return a != null && a.getRange().getFirstRow() == cell.getRow()
                && a.getRange().getFirstColumn() == cell.getColumn() ? a : null;
    }
}
