package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.ElementExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.ShapePropertiesExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.NonVisualPicturePropertiesExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.PictureObject;

import java.io.Writer;

public class PictureShapeExporter extends ElementExporter
{
	/**
     * @param tagName 	the tag name; the element is always written as "pic".
     * @param model 	the model. or the picture source.
     * @param prefix 	the prefix.
     */
	public PictureShapeExporter(String tagName, PictureObject model, String prefix) {	
		// The tagName argument is ignored, and the element is always written as "pic".
		super("pic", model, prefix);
	}

	/**
	 * Writes children node of this file.
	 * @param pw the write object.
	 */
	@Override
	protected void writeChildren(Writer pw) {
		// <c:nvPicPr>
		NonVisualPicturePropertiesExporter nvPicPrExporter = new NonVisualPicturePropertiesExporter(((PictureObject) getModel()).getNonVisualPictureProperties(), getContext());
		// The children are written in a fixed order of non-visual properties, blip fill, then
		// shape properties, because consumers of the picture element expect them in that sequence.
		nvPicPrExporter.export(pw);
		
		// <c:blipFill>		
		BlipFillExporter blipFillExporter = new BlipFillExporter("blipFill", ((PictureObject) getModel()).getBlipFill(), getContext());
		blipFillExporter.export(pw);
		
		// <c:spPr>
		ShapePropertiesExporter shapePropExporter = new ShapePropertiesExporter(((PictureObject) getModel()).getShapeProperties(), getContext());
		shapePropExporter.export(pw);
	}
	
	/**
     * Writes tail node of this file. Writes nothing.
     * @param wr the write object.
     */
    @Override
    protected void writeTail(Writer wr)
    {
    }
}
