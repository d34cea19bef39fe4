package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The manual row or column page breaks of a sheet, in the order of their ids.
 */
public class PageBreakList {

    private final List<PageBreak> breaks = new ArrayList<>();

    public int getCount() {
        return breaks.size();
    }

    public List<PageBreak> getBreaks() {
        // This is the live list. Adding to it directly bypasses the ordering and replacing that
        // add keeps.
        return breaks;
    }

    /** Adds a break, keeping the list ordered by id; a break at an id already there replaces it. */
    public void add(PageBreak pageBreak) {
        int i = 0;
        // Stops at the first id not below the new one, which is where the new break belongs.
        while (i < breaks.size() && breaks.get(i).getId() < pageBreak.getId()) {
            i++;
        }
        if (i < breaks.size() && breaks.get(i).getId() == pageBreak.getId()) {
            breaks.set(i, pageBreak);
        } else {
            breaks.add(i, pageBreak);
        }
    }
}
