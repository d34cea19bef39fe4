/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import java.awt.Dimension;

/**
 * The coordinate space of a shape's geometry.
 */
public class ShapeGeometry {

    private final Dimension coordSize;

    public ShapeGeometry(Dimension coordSize) {
        this.coordSize = coordSize;
    }

    public Dimension getCoordSize() {
        return coordSize;
    }
}
