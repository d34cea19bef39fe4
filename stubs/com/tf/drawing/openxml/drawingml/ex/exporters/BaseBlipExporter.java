/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.Blip;

import java.io.Writer;

/**
 * Writes a:blip, which refers to its picture by relationship id.
 */
public class BaseBlipExporter extends ElementExporter {

    public BaseBlipExporter(String tagName, Blip blip, String prefix) {
        super(tagName, blip, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        Blip blip = (Blip) getModel();
        writeAttribute(writer, "xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
        writeAttribute(writer, "r:embed", new RelationshipIdValue(blip.getEmbedId()));
        writeAttribute(writer, "r:link", new RelationshipIdValue(blip.getLinkId()));
        writeAttribute(writer, "cstate", blip.getCompressionState());
    }
}
