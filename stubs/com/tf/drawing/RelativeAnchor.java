/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * Places a shape at a fraction of the area of the shape or chart that holds it.
 */
public class RelativeAnchor implements ClientAnchor {

    private final RelativeBounds rect;

    public RelativeAnchor(RelativeBounds rect) {
        this.rect = rect;
    }

    public RelativeBounds getRect() {
        return rect;
    }
}
