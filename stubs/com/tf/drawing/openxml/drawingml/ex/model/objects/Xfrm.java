/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A transform (xfrm): offset and extent in EMU, rotation and flips.
 */
public class Xfrm {

    private final Rectangle bounds;
    private final int rotation;
    private final boolean flipH;
    private final boolean flipV;

    /** @param rotation in 60000ths of a degree */
    public Xfrm(Rectangle bounds, int rotation, boolean flipH, boolean flipV) {
        this.bounds = bounds;
        this.rotation = rotation;
        this.flipH = flipH;
        this.flipV = flipV;
    }

    public Point getOffset() {
        return bounds.getLocation();
    }

    public Dimension getExtent() {
        return bounds.getSize();
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFlipH() {
        return flipH;
    }

    public boolean isFlipV() {
        return flipV;
    }
}
