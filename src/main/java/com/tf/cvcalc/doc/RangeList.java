package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of cell ranges, such as a sheet's selection.
 */
public class RangeList {

    private final List<CellRange> ranges = new ArrayList<>();

    public RangeList() {
    }

    public RangeList(CellRange range) {
        ranges.add(range);
    }

    public int size() {
        return ranges.size();
    }

    public CellRange get(int index) {
        return ranges.get(index);
    }

    public void add(CellRange range) {
        ranges.add(range);
    }
}
