/*
 * Adapts a DrawingShape to VmlShape, reporting no image relation id and no image title.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlShape;

public class VmlShapeModel extends VmlShape {
    
    public VmlShapeModel(DrawingShape srcShape) {
        super(srcShape);
    }


    protected String getImageRelationId() {
        return null;
    }


    protected String getImageTitle() {
        return null;
    }
}
