/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.RelativeBounds;
import com.tf.drawing.openxml.drawingml.ex.model.objects.GradientFill;

import java.io.Writer;

/**
 * Writes a:gradFill: the stop list, then a:lin for a linear gradient or a:path towards its
 * rectangle.
 */
public class GradientFillExporter extends ElementExporter {

    public GradientFillExporter(String tagName, GradientFill fill, String prefix) {
        super(tagName, fill, prefix);
    }

    @Override
    protected void writeAttributes(Writer writer) {
        writeAttribute(writer, "rotWithShape", "1");
    }

    @Override
    protected void writeChildren(Writer writer) {
        GradientFill fill = (GradientFill) getModel();
        StringBuilder b = new StringBuilder("<").append(qualify("gsLst")).append('>');
        for (int i = 0; i < fill.getStopPositions().length; i++) {
            b.append('<').append(qualify("gs")).append(" pos=\"").append(fill.getStopPositions()[i]).append("\">")
                    .append(fill.getStopColors()[i].toXml()).append("</").append(qualify("gs")).append('>');
        }
        b.append("</").append(qualify("gsLst")).append('>');
        if (fill.getLinearAngle() != null) {
            b.append('<').append(qualify("lin")).append(" ang=\"").append(fill.getLinearAngle()).append("\" scaled=\"1\"/>");
        } else {
            RelativeBounds r = fill.getFillToRect();
            b.append('<').append(qualify("path")).append(" path=\"rect\"><").append(qualify("fillToRect"))
                    .append(" l=\"").append(Math.round(r.getLeft() * 100000)).append("\" t=\"").append(Math.round(r.getTop() * 100000))
                    .append("\" r=\"").append(Math.round(r.getRight() * 100000)).append("\" b=\"").append(Math.round(r.getBottom() * 100000))
                    .append("\"/></").append(qualify("path")).append('>');
        }
        writeRaw(writer, b.toString());
    }
}
