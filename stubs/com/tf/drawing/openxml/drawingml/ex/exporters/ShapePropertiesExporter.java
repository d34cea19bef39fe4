/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.calc.ctrl.filter.xlsx.write.FillExporter;
import com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide;
import com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties;
import com.tf.drawing.openxml.drawingml.ex.model.objects.LineProperties;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;

import java.io.Writer;

/**
 * Writes the shape properties (spPr) of a shape: transform, preset geometry with its adjust
 * values, fill and outline, in the schema's order.
 */
public class ShapePropertiesExporter extends ElementExporter implements DrawingExporter {

    public ShapePropertiesExporter(ShapeObject shape, String prefix) {
        super("spPr", shape, prefix);
    }

    @Override
    protected void writeChildren(Writer writer) {
        ShapeObject shape = (ShapeObject) getModel();
        if (shape.getXfrm() != null) {
            new XfrmExporter(shape.getXfrm(), "a").export(writer);
        }
        if (shape.getPresetGeometry() != null) {
            StringBuilder b = new StringBuilder("<a:prstGeom prst=\"").append(shape.getPresetGeometry()).append("\"><a:avLst");
            if (shape.getGuides() == null || shape.getGuides().isEmpty()) {
                b.append("/>");
            } else {
                b.append('>');
                for (ShapeGuide g : shape.getGuides()) {
                    b.append(g.toXml());
                }
                b.append("</a:avLst>");
            }
            writeRaw(writer, b.append("</a:prstGeom>").toString());
        }
        FillProperties fill = shape.getFillProperties();
        if (fill != null && fill.getFill() != null) {
            new FillExporter(fill, "a").export(writer);
        }
        LineProperties line = shape.getLineProperties();
        if (line != null) {
            writeRaw(writer, lineXml(line));
        }
    }

    private static String lineXml(LineProperties line) {
        if (!line.isLined()) {
            return "<a:ln><a:noFill/></a:ln>";
        }
        return "<a:ln w=\"" + line.getWidth() + "\"><a:solidFill>" + line.getColor().toXml()
                + "</a:solidFill><a:prstDash val=\"" + line.getDash() + "\"/></a:ln>";
    }
}
