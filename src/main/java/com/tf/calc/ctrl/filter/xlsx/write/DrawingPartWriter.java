/*
 * Writes a drawing object's part body as just its transform, by passing the model's xfrm and the
 * "a" prefix to ShapeXfrmWriter.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.ObjectPartExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.DrawingObject;

import java.io.Writer;

public class DrawingPartWriter extends ObjectPartExporter{

	public DrawingPartWriter(DrawingObject object, String basePath) {
		super(object, basePath);
	}

	protected void writeBody(Writer out){
		new ShapeXfrmWriter(((DrawingObject)getModel()).getXfrm(), "a").writeTransform(out);
	}
}
