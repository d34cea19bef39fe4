package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlinks of a sheet, in the order they were added.
 */
public class HyperlinkList {

    private final List<Hyperlink> links = new ArrayList<>();

    public int getCount() {
        return links.size();
    }

    public Hyperlink get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
        return links.get(index);
    }

    public void add(Hyperlink link) {
        // Duplicates and overlapping ranges are kept as given.
        links.add(link);
    }
}
