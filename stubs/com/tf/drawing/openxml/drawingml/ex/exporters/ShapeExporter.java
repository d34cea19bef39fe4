/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;

import java.io.Writer;

/**
 * Writes the content of a shape: its shape properties (spPr) when it has any, then its text
 * (txBody) when it has one.
 */
public class ShapeExporter extends ShapePropertiesExporter {

    public ShapeExporter(ShapeObject shape, String prefix) {
        super(shape, prefix);
    }

    @Override
    protected void write(Writer writer) {
        ShapeObject shape = (ShapeObject) getModel();
        if (shape.getXfrm() != null || shape.getPresetGeometry() != null || shape.getFillProperties() != null
                || shape.getLineProperties() != null) {
            super.write(writer);
        }
        if (shape.getTextBody() != null) {
            writeRaw(writer, "<" + qualify("txBody") + ">" + shape.getTextBody().toXml() + "</" + qualify("txBody") + ">");
        }
    }
}
