/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The rectangle a path gradient fills towards, as fractions of the shape (0 to 1).
 */
public class FillToRect extends RelativeBounds {

    public FillToRect(double left, double top, double right, double bottom) {
        super(left, top, right, bottom);
    }
}
