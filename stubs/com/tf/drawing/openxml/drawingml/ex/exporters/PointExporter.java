/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import java.awt.Point;
import java.io.Writer;

/**
 * Writes a point (such as a:off) as x and y in EMU.
 */
public class PointExporter extends ElementExporter {

    public PointExporter(String tagName, Point point, String prefix) {
        super(tagName, point, prefix);
    }

    @Override
    public void write(Writer writer) {
        super.write(writer);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        Point p = (Point) getModel();
        writeAttribute(writer, "x", p.x);
        writeAttribute(writer, "y", p.y);
    }
}
