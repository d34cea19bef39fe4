package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.ShapeExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;

/**
 * Writes the spPr of a drawing shape (sp, cxnSp) under the prefix of its part: xdr, cdr or c.
 */
public class ChartDrawingWriter extends ShapeExporter {
    /**
     * The prefix is passed on unchanged; this adds nothing to ShapeExporter.
     */
    public ChartDrawingWriter(ShapeObject shp, String ns) {
        super(shp, ns);
    }
}
