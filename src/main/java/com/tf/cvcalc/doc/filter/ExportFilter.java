package com.tf.cvcalc.doc.filter;

import java.io.IOException;

/**
 * An export filter run by {@link #configure} and then {@link #write()}.
 */
public interface ExportFilter extends DocumentFilter {

    void configure(FilterOptions options) throws IOException;

    /**
     * Call only after configure has passed the options.
     */
    boolean write() throws IOException;

    FilterInfo[] getInputFilters();

    FilterInfo[] getOutputFilters();
}
