/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import java.awt.Dimension;
import java.io.Writer;

/**
 * Writes a size (such as a:ext) as cx and cy in EMU.
 */
public class SizeExporter extends ElementExporter {

    public SizeExporter(String tagName, Dimension size, String prefix) {
        super(tagName, size, prefix);
    }

    @Override
    public void write(Writer writer) {
        super.write(writer);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        Dimension d = (Dimension) getModel();
        writeAttribute(writer, "cx", d.width);
        writeAttribute(writer, "cy", d.height);
    }
}
