/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.PatternFill;

import java.io.Writer;

/**
 * Writes a:pattFill: preset, foreground and background colour.
 */
public class PatternFillExporter extends ElementExporter {

    public PatternFillExporter(String tagName, PatternFill fill, String prefix) {
        super(tagName, fill, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        writeAttribute(writer, "prst", ((PatternFill) getModel()).getPreset());
    }

    @Override
    protected void writeChildren(Writer writer) {
        PatternFill fill = (PatternFill) getModel();
        writeRaw(writer, "<" + qualify("fgClr") + ">" + fill.getForegroundColor().toXml() + "</" + qualify("fgClr") + ">");
        writeRaw(writer, "<" + qualify("bgClr") + ">" + fill.getBackgroundColor().toXml() + "</" + qualify("bgClr") + ">");
    }
}
