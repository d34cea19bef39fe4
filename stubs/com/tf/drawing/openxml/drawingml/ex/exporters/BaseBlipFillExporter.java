/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.BlipFill;

import java.io.Writer;

/**
 * Writes a picture fill (blipFill): the picture, the part used and the fill mode.
 */
public class BaseBlipFillExporter extends ElementExporter {

    public BaseBlipFillExporter(String tagName, BlipFill fill, String prefix) {
        super(tagName, fill, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        BlipFill fill = (BlipFill) getModel();
        writeAttribute(writer, "dpi", fill.getDpi());
        writeAttribute(writer, "rotWithShape", fill.getRotateWithShape() == null ? null : fill.getRotateWithShape() ? "1" : "0");
    }

    @Override
    protected void writeChildren(Writer writer) {
        BlipFill fill = (BlipFill) getModel();
        new BaseBlipExporter("blip", fill.getBlip(), "a").export(writer);
        new RelativeRectExporter("srcRect", fill.getSourceRect(), "a").export(writer);
        new FillModeExporter(fill.getFillMode(), "a").export(writer);
    }
}
