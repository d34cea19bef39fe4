/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import java.io.Writer;

/**
 * Writes how a picture fills its shape: a:tile from the top left at full size, or a:stretch
 * over the whole shape.
 */
public class FillModeExporter extends ElementExporter {

    public FillModeExporter(String fillMode, String prefix) {
        super("tile".equals(fillMode) ? "tile" : "stretch", fillMode, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        if ("tile".equals(getModel())) {
            writeRaw(writer, " tx=\"0\" ty=\"0\" sx=\"100000\" sy=\"100000\" flip=\"none\" algn=\"tl\"");
        }
    }

    @Override
    protected void writeChildren(Writer writer) {
        if (!"tile".equals(getModel())) {
            writeRaw(writer, "<" + qualify("fillRect") + "/>");
        }
    }
}
