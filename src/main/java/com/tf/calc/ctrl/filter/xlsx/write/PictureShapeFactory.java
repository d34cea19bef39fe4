/*
 * Supplies the chart writer's own model classes in place of the default picture-export models. The
 * picture model is a ChartPictureShape that also carries the calc document, the connector model is
 * a PictureModel, and the placeholder model is a TextModelWriter, all built on this factory and
 * its import resource.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.DefaultPictureFactory;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.ModelApplier;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.ImportContext;
import com.tf.drawing.openxml.drawingml.ex.model.objects.BlipModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.PictureShapeModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.TextModel;

public class PictureShapeFactory extends DefaultPictureFactory {
	private CalcDocument doc;
	public PictureShapeFactory(ModelApplier parentPicture, ImportContext resource, CalcDocument doc) {
		super(parentPicture, resource);
		this.doc = doc;
	}

    public PictureShapeModel createPictureModel() {
	    return new ChartPictureShape(this, getResource(), doc);
    }
	
	public BlipModel createConnectorModel() {
		return new PictureModel(this, getResource());
	}
	
	public TextModel createPlaceholderModel() {
		return new TextModelWriter(this, getResource());
	}
}
