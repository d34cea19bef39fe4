/*
 * Textbox shape model over VmlTextboxModel whose text style and text link hooks both return null,
 * leaving all other behaviour to the base class.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlTextboxModel;

public class TextBoxShape extends VmlTextboxModel {

	public TextBoxShape(DrawingShape _shape) {
		super(_shape);
	}

	/* (non-Javadoc)
	 * @see com.tf.drawing.vml.model.VmlTextboxModel#getTextStyle()
	 */
	protected String getTextStyle() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.tf.drawing.vml.model.VmlTextboxModel#getTextLink()
	 */
	protected String getTextLink() {
		return null;
	}
}
