/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The properties of a shape as a whole, such as a background picture.
 */
public class ShapeProperties {

    /** Property: the background picture itself. */
    public static final int BACKGROUND_IMAGE = 0x10004;

    private final ShapeInfo shape;

    public ShapeProperties(ShapeInfo shape) {
        this.shape = shape;
    }

    public Object getProperty(int key) {
        return shape.getProperty(key);
    }

    /** -1 when the shape has a background picture, else 0. */
    public int getBackgroundStyle() {
        return shape.getProperty(BACKGROUND_IMAGE) != null ? -1 : 0;
    }
}
