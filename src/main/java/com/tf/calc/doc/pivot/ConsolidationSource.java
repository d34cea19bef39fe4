package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * A pivot cache source made of several ranges (SXTBL): the ranges, and the page fields that tell
 * them apart: for each range, the index of its item in each page field (SXTBRGIITM), and for each
 * page field, its item names (SXTBPG).
 */
public class ConsolidationSource extends PivotSource {

    private final List<SourceReference> ranges = new ArrayList<>();
    private int pageCount;
    /**
     * Empty arrays until set, so the getters do not return null before a setter runs; the setters
     * store arrays as given.
     */
    private int[][] pageIndexes = new int[0][];
    private String[][] pageItems = new String[0][];

    public int getType() {
        return CONSOLIDATION;
    }

    public void addRange(SourceReference range) {
        ranges.add(range);
    }

    public List<SourceReference> getRanges() {
        return ranges;
    }

    public int getReferenceCount() {
        return ranges.size();
    }

    public SourceReference getReference(int index) {
        return ranges.get(index);
    }

    /** Sets the count of page fields. */
    public void setFieldCount(int count) {
        // The count is not checked against the lengths of the arrays.
        pageCount = count;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Sets, for each range, the item index in each page field. */
    public void setItemIndexes(int[][] indexes) {
        // The first index is the range, the second the page field: pageIndexes[1][0] = 2 means
        // that range 1 has item pageItems[0][2] in page field 0.
        pageIndexes = indexes;
    }

    public int[][] getPageIndexes() {
        return pageIndexes;
    }

    /** Sets, for each page field, the names of its items (an entry may be null). */
    public void setItemNames(String[][] names) {
        pageItems = names;
    }

    public String[][] getPageItems() {
        return pageItems;
    }
}
