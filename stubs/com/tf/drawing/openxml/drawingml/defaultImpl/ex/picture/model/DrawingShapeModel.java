/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeModel;

/**
 * A drawing shape as the source of a model applier.
 */
public class DrawingShapeModel implements ShapeModel {

    private final DrawingShape shape;

    public DrawingShapeModel(DrawingShape shape) {
        this.shape = shape;
    }

    public DrawingShape getShape() {
        return shape;
    }
}
