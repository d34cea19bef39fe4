/*
 * Drawing object element that builds its clip model from its own content.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.ElementHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ClipElement;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ObjectElement;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ObjectData;
import com.tf.drawing.openxml.drawingml.ex.model.objects.IClipElement;

public class DrawingObjectWriter extends ObjectElement {

	public DrawingObjectWriter(ElementHolder holder) {
		super(holder);
	}

	/**
	 * The clip model shares this element's holder and takes the ObjectData content; if data isn't
	 * ObjectData, the cast throws.
	 */
	public IClipElement createClipModel() {
		ClipElement clipModel = new ClipModel(getHolder());
		clipModel.setContent((((ObjectData) data).getContent()));
		return clipModel;
	}

}
