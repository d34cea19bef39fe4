package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The merged cell blocks of a sheet, in the order they were added.
 */
public class MergeTable {

    private final List<MergeRange> merges = new ArrayList<>();

    public int getCount() {
        return merges.size();
    }

    public MergeRange getMerge(int index) {
        return merges.get(index);
    }

    /** Adds a merge; a single cell is no merge and is ignored. */
    public void add(CellRange range) {
        if (range.getFirstRow() != range.getLastRow() || range.getFirstColumn() != range.getLastColumn()) {
            // The range is copied into a new MergeRange, so later changes to the argument do not
            // reach the table.
            merges.add(new MergeRange(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(),
                    range.getLastColumn()));
        }
    }

    /** The index of the merge that holds the cell, or -1. */
    public int getMergeIndex(int row, int col) {
        // This is a linear scan. add does not check for overlap, so if merges overlap, the first
        // one added wins.
        for (int i = 0; i < merges.size(); i++) {
            if (merges.get(i).contains(row, col)) {
                return i;
            }
        }
        return -1;
    }
}
