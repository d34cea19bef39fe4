/*
 * Copies data from drawing-side source models onto export models, choosing the action by the
 * export model's runtime type. Each check in turn either sets the model's source or shape or
 * copies the shape's line format, fill format and anchor. Picture models also receive the calc
 * document and the bounds stored here, so setBounds must be called before applying if they are to
 * get non-null bounds.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.ModelApplier;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.ChartBody;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.DefaultBlipModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.DefaultPictureShapeModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.DrawingShapeModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.DrawingTextModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.FillFormatModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.GroupModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.LineFormatModel;
import com.tf.drawing.openxml.drawingml.ex.ExportModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.TextBodySource;

import java.awt.Rectangle;

public class ShapeStyleApplier extends ModelApplier {
	private CalcDocument doc;
	private Rectangle bounds;
	
	public ShapeStyleApplier(CalcDocument doc) {
		this.doc = doc;
	}

	/**
	 * Acts only when the source is a DrawingTextModel. A ChartBody gets that model's source. A
	 * DefaultBlipModel must in fact be a PictureModel or the cast throws, and it gets the source,
	 * the document and the current bounds.
	 */
	public void applyChartBody(TextBodySource source, ExportModel model,
            String propertyName, Object source2) {
		if (source instanceof DrawingTextModel) {
			DrawingTextModel drawingText = (DrawingTextModel) source;
			if (model instanceof ChartBody) {
				ChartBody chartBody = (ChartBody)model;
				chartBody.setSource(drawingText.getSource());
				return;
 			} else if (model instanceof DefaultBlipModel) {
				PictureModel pictureModel = (PictureModel)model;
	            pictureModel.setSource(drawingText.getSource());
	            pictureModel.setContext(doc);
				pictureModel.setBounds(getBounds());
	            return;
            }
		}
    }
	
	/**
	 * Acts only for a DrawingShapeModel source. The first matching export type wins, and
	 * GroupModel is checked last.
	 */
	public void applyShapeModel(ShapeModel shapeModel, ExportModel model, Object sprite) {
		if (shapeModel instanceof DrawingShapeModel) {
			DrawingShapeModel source = (DrawingShapeModel) shapeModel;
			if (model instanceof DefaultPictureShapeModel) {
				// Any DefaultPictureShapeModel reaching this point must be a ChartPictureShape, or
				// the cast throws.
				ChartPictureShape pictureShape = (ChartPictureShape)model;
				pictureShape.setShape(source.getShape());
				pictureShape.setBounds(getBounds());
				return;
			} else if (model instanceof DrawingTextModel) {
				DrawingTextModel tb = (DrawingTextModel) model;
				tb.setShape(source.getShape());
				return;
			} else if (model instanceof LineFormatModel) {
				// Line format models receive both the shape's line format and the shape.
				LineFormatModel lfm = (LineFormatModel) model;
				lfm.setLineFormat(source.getShape().getLineFormat());
				lfm.setShape(source.getShape());
				return;
			} else if (model instanceof FillFormatModel) {
				// Fill models also receive the shape's anchor along with its fill format and the
				// shape.
				FillFormatModel fill = (FillFormatModel) model;
				fill.setFillFormat(source.getShape().getFillFormat());
				fill.setAnchor(source.getShape().getAnchor());
				fill.setShape(source.getShape());
				return;
			} else if (model instanceof GroupModel) {
				GroupModel grouping = (GroupModel) model;
				grouping.setShape(source.getShape());
			}
		}
	}

	/**
	 * Returns null until setBounds is called.
	 */
	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
	
}
