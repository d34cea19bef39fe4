package com.tf.cvcalc.doc.filter;

import java.io.IOException;

/**
 * A filter that loads a file into the document it was created with: {@link #setInput2} first,
 * then {@link #load()}.
 */
public interface ImportFilter extends DocumentFilter {

    void setInput2(FilterInput input) throws IOException;

    /**
     * Call only after setInput2 has given the input.
     */
    boolean load() throws IOException;
}
