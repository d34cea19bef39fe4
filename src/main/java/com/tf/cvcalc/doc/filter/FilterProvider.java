package com.tf.cvcalc.doc.filter;

/**
 * A filter that tells the file types it offers.
 */
public interface FilterProvider {

    FilterInfo[] getFilters();

    /**
     * A second list, apart from the main file types.
     */
    FilterInfo[] getExtraFilters();
}
