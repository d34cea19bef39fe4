/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeInfo;
import com.tf.drawing.openxml.drawingml.ex.ExportModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.TextBodySource;

/**
 * The text of a drawing shape, as a model and as the source of other models.
 */
public class DrawingTextModel implements ExportModel, TextBodySource {

    private DrawingShape shape;

    public void setShape(DrawingShape shape) {
        this.shape = shape;
    }

    /** The shape the text belongs to. */
    public ShapeInfo getSource() {
        return shape;
    }
}
