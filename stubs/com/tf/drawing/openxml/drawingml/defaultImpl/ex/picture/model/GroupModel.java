/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.openxml.drawingml.ex.ExportModel;

/**
 * A model of a group shape.
 */
public class GroupModel implements ExportModel {

    private DrawingShape shape;

    public void setShape(DrawingShape shape) {
        this.shape = shape;
    }

    public DrawingShape getShape() {
        return shape;
    }
}
