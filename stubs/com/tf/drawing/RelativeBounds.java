/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * A rectangle given as fractions (0 to 1) of the area it lies in: left and right edges of the
 * width, top and bottom edges of the height.
 */
public class RelativeBounds {

    private final double left;
    private final double top;
    private final double right;
    private final double bottom;

    public RelativeBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getRight() {
        return right;
    }

    public double getBottom() {
        return bottom;
    }
}
