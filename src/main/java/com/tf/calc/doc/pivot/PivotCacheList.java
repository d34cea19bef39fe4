package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The pivot caches of a workbook, in file order; a pivot table names its cache by its index
 * here (SXVIEW iCache).
 */
public class PivotCacheList {

    private final List<PivotCache> caches = new ArrayList<>();

    public void add(PivotCache cache) {
        caches.add(cache);
    }

    /** Adds the cache unless the list holds it already, as when a table takes on a cache. */
    public void register(PivotCache cache) {
        // contains goes by equals. Adding only at the end keeps unchanged the indexes that tables
        // already name.
        if (!caches.contains(cache)) {
            caches.add(cache);
        }
    }

    public int size() {
        return caches.size();
    }

    public PivotCache getCache(int index) {
        return caches.get(index);
    }
}
