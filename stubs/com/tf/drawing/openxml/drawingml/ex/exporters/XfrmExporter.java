/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.Xfrm;

import java.io.Writer;

/**
 * Writes a transform (xfrm): rotation and flips, offset and extent.
 */
public class XfrmExporter extends ElementExporter {

    public XfrmExporter(Xfrm xfrm, String prefix) {
        super("xfrm", xfrm, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        Xfrm x = (Xfrm) getModel();
        writeAttribute(writer, "rot", x.getRotation() == 0 ? null : x.getRotation());
        writeAttribute(writer, "flipH", x.isFlipH() ? "1" : null);
        writeAttribute(writer, "flipV", x.isFlipV() ? "1" : null);
    }

    @Override
    protected void writeChildren(Writer writer) {
        writeTransform(writer);
    }

    /** Offset and extent. */
    protected void writeTransform(Writer writer) {
        Xfrm x = (Xfrm) getModel();
        new PointExporter("off", x.getOffset(), "a").write(writer);
        new SizeExporter("ext", x.getExtent(), "a").write(writer);
    }
}
