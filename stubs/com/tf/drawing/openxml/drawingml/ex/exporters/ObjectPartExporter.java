/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.DrawingObject;

import java.io.Writer;

/**
 * Writes the body of a drawing object: by default its transform.
 */
public class ObjectPartExporter extends ElementExporter {

    public ObjectPartExporter(DrawingObject object, String prefix) {
        super(null, object, prefix);
    }

    @Override
    protected void write(Writer writer) {
        writeBody(writer);
    }

    protected void writeBody(Writer writer) {
        new XfrmExporter(((DrawingObject) getModel()).getXfrm(), getContext()).export(writer);
    }
}
