package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields on one axis of a pivot table (SXIVD), in order, by table field index; -2 stands for
 * the data fields when several show on the axis.
 */
public class PivotAxis {

    private final List<Integer> indexes = new ArrayList<>();

    public void add(short fieldIndex) {
        // Widened from short, so -2 stays -2.
        indexes.add((int) fieldIndex);
    }

    public int getCount() {
        return indexes.size();
    }

    public Integer getIndex(int position) {
        // A position of getCount or more throws IndexOutOfBoundsException.
        return indexes.get(position);
    }

    public List<Integer> getIndexes() {
        return indexes;
    }
}
