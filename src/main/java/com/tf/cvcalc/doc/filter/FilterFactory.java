package com.tf.cvcalc.doc.filter;

/**
 * Creates the filter of a format id.
 */
public interface FilterFactory {

    /**
     * @throws IllegalArgumentException if the id names no filter
     */
    DocumentFilter createFilter(int filterID);
}
