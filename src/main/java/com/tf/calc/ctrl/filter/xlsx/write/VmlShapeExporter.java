package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.ShapeExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;

/**
 * Adds nothing beyond ShapeExporter; it only passes the shape and namespace through.
 */
public class VmlShapeExporter extends ShapeExporter {
    public VmlShapeExporter(ShapeObject shp, String ns) {
        super(shp, ns);
    }
}
