/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The shadow of a shape.
 */
public class ShadowFormat {

    /** Property: shadow flags; bit 0x2 shows the shadow. */
    public static final int FLAGS = 575;

    private final ShapeInfo shape;

    public ShadowFormat(ShapeInfo shape) {
        this.shape = shape;
    }

    public boolean isVisible() {
        return (AbstractShape.intValue(shape, FLAGS, 0) & 0x2) != 0;
    }
}
