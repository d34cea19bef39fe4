/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualDrawingProps;

import java.io.Writer;

/**
 * Writes nvPicPr: the picture's cNvPr and a cNvPicPr that keeps the aspect ratio.
 */
public class NonVisualPicturePropertiesExporter extends ElementExporter {

    public NonVisualPicturePropertiesExporter(NonVisualDrawingProps props, String prefix) {
        super("nvPicPr", props, prefix);
    }

    @Override
    protected void writeChildren(Writer writer) {
        new NonVisualDrawingPropsExporter("cNvPr", (NonVisualDrawingProps) getModel(), getContext()).export(writer);
        writeRaw(writer, "<" + qualify("cNvPicPr") + "><a:picLocks noChangeAspect=\"1\"/></" + qualify("cNvPicPr") + ">");
    }
}
