/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.filter;

/**
 * A drawing handed between programs, as the clipboard carries it.
 */
public class DrawingInfo {

    private final DrawingObject drawing;

    public DrawingInfo(DrawingObject drawing) {
        this.drawing = drawing;
    }

    public DrawingObject getDrawing() {
        return drawing;
    }
}
