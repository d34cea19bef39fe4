/*
 * Clip element whose type is always ClipType.clip and whose geometry is built from the ClipData
 * content.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.ElementHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ClipElement;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.GeometryElement;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ClipData;
import com.tf.drawing.openxml.drawingml.ex.model.objects.IGeometryElement;
import com.tf.drawing.openxml.drawingml.simpletypes.ClipType;

public class ClipModel extends ClipElement {
	public ClipModel(ElementHolder holder) {
		super(holder);
	}

	public ClipType getClipType() {
		return ClipType.clip;
	}

	public IGeometryElement getGeometry() {
		// Without geometry data this returns null; otherwise each call creates a new
		// GeometryElement from the holder and sets that data as its content.
		if (((ClipData) data).getGeometryData() == null) {
			return null;
		}
		GeometryElement model = getHolder().createGeometryElement();
		model.setContent(((ClipData) data).getGeometryData());
		return model;
	}
}
