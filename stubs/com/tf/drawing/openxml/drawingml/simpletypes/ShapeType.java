/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

/**
 * A preset geometry of DrawingML (ST_ShapeType), such as rect or ellipse.
 */
public final class ShapeType {

    private final String name;

    public ShapeType(String name) {
        this.name = name;
    }

    /** The name written in prst. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
