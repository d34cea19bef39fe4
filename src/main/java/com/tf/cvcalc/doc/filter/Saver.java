package com.tf.cvcalc.doc.filter;

import java.io.IOException;

/**
 * An export filter run by {@link #setInput3} and then {@link #save()}.
 */
public interface Saver extends DocumentFilter {

    void setInput3(FilterOptions options) throws IOException;

    /**
     * Call only after setInput3 has passed the options.
     */
    boolean save() throws IOException;

    FilterInfo[] getExportFilters();

    FilterInfo[] getImportFilters();
}
