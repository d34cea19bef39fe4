/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.RelativeBounds;

import java.io.Writer;

/**
 * Writes a relative rectangle (such as a:srcRect): the insets from each edge in 100000ths,
 * the zero ones left out.
 */
public class RelativeRectExporter extends ElementExporter {

    public RelativeRectExporter(String tagName, RelativeBounds rect, String prefix) {
        super(tagName, rect, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        RelativeBounds r = (RelativeBounds) getModel();
        if (r != null) {
            inset(writer, "l", r.getLeft());
            inset(writer, "t", r.getTop());
            inset(writer, "r", r.getRight());
            inset(writer, "b", r.getBottom());
        }
    }

    private void inset(Writer writer, String name, double fraction) {
        long v = Math.round(fraction * 100000);
        writeAttribute(writer, name, v == 0 ? null : v);
    }
}
