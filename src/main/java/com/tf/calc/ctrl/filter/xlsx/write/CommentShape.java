/*
 * Comment shape model built on VmlShapeModel that supplies no text style and no text link, since
 * both hooks return null, and leaves everything else to the base class.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.calc.ctrl.filter.xlsx.write.VmlShapeModel;

/**
 * Shape class for Comment
 *
 */
public class CommentShape extends VmlShapeModel {

	public CommentShape(DrawingShape _shape) {
		super(_shape);
	}

	/* (non-Javadoc)
	 * @see com.tf.calc.ctrl.filter.xlsx.write.VmlShapeModel#getTextStyle()
	 */
	protected String getTextStyle() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.tf.calc.ctrl.filter.xlsx.write.VmlShapeModel#getTextLink()
	 */
	protected String getTextLink() {
		return null;
	}
}
