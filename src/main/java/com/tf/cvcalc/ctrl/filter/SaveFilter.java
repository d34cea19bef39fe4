package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterOptions;

import java.io.IOException;

/**
 * An export filter run by {@link #setOptions} and then {@link #save()}; while it writes, the
 * current row runs from the first to the last one.
 */
public interface SaveFilter extends DocumentFilter {

    /**
     * Called before save, which writes with the options given here.
     */
    void setOptions(FilterOptions options) throws IOException;

    boolean save() throws IOException;

    int getLastRow();

    int getFirstColumn();

    int getCurrentRow();
}
