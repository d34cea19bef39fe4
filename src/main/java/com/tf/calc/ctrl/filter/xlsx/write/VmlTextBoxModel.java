/*
 * A VML shape model for a text box that reports neither a label nor a description, returning null
 * from both overrides and leaving the rest to VmlShapeModel.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlShapeModel;

public class VmlTextBoxModel extends VmlShapeModel {

	public VmlTextBoxModel(DrawingShape shape) {
		super(shape);
	}

	/**
	 * @see com.tf.drawing.vml.model.VmlShapeModel#getLabel()
	 */
	protected String getLabel() {
    	return null;
    }

    /**
     * @see com.tf.drawing.vml.model.VmlShapeModel#getDescription()
     */
    protected String getDescription() {
        return null;
    }
}
