/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.filter;

import com.tf.drawing.IShapeList;

/**
 * A drawing to exchange: its number and its shapes.
 */
public class DrawingObject {

    private final int drawingId;
    private final IShapeList shapes;

    public DrawingObject(int drawingId, IShapeList shapes) {
        this.drawingId = drawingId;
        this.shapes = shapes;
    }

    public int getDrawingId() {
        return drawingId;
    }

    public IShapeList getShapes() {
        return shapes;
    }
}
