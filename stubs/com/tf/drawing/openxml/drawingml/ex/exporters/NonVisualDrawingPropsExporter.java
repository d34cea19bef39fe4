/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualDrawingProps;

import java.io.Writer;

/**
 * Writes cNvPr: id, name and description.
 */
public class NonVisualDrawingPropsExporter extends ElementExporter {

    public NonVisualDrawingPropsExporter(String tagName, NonVisualDrawingProps props, String prefix) {
        super(tagName, props, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        NonVisualDrawingProps p = (NonVisualDrawingProps) getModel();
        writeAttribute(writer, "id", p.getId() == null ? null : p.getId().getValue());
        writeAttribute(writer, "name", p.getName() == null ? "" : p.getName());
        writeAttribute(writer, "descr", p.getDescription());
    }
}
