package com.tf.cvcalc.base.format;

import java.io.IOException;

/**
 * Writes a format in the form of a file format, such as a BIFF differential format.
 */
public interface CellFormatWriter {

    /**
     * Writes one format. A failing output comes out as IOException.
     */
    void write(CellFormat format) throws IOException;
}
