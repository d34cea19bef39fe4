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

    /** True for a list of the same ranges in the same order. */
    public boolean equals(Object o) {
        // Order matters, so A1,B2 differs from B2,A1. Each range is compared with its own equals.
        return o instanceof RangeList && ((RangeList) o).ranges.equals(ranges);
    }

    public int hashCode() {
        // The hash changes with add, so a list used as a hash key must not grow afterwards.
        return ranges.hashCode();
    }
}
