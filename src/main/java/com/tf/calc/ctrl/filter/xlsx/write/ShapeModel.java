/*
 * Wraps a DrawingShape as a VmlGroupModel, which SheetVmlShapeExporter uses for group shapes.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlGroupModel;

/**
 * A model for vml shape
 */
public class ShapeModel extends VmlGroupModel {
    public ShapeModel(DrawingShape shape) {
        super(shape);
    }
}
