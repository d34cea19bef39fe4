/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.SolidFill;

import java.io.Writer;

/**
 * Writes a:solidFill with its colour.
 */
public class SolidFillExporter extends ElementExporter {

    public SolidFillExporter(String tagName, SolidFill fill, String prefix) {
        super(tagName, fill, prefix);
    }

    @Override
    protected void writeChildren(Writer writer) {
        SolidFill fill = (SolidFill) getModel();
        writeRaw(writer, fill.getColor() == null ? "" : fill.getColor().toXml());
    }
}
