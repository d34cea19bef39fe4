/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The outline of a shape.
 */
public class LineFormat {

    public static final int COLOR = 448;
    public static final int OPACITY = 449;
    /** Property: width in EMU (9525, ¾ pt, by default). */
    public static final int WIDTH = 459;
    /** Property: dash style, 0 solid to 10 (long dash dot dot). */
    public static final int DASHING = 462;
    /** Property: line flags; bit 0x8 draws the line, read only when its use bit 0x80000 is set. */
    public static final int FLAGS = 511;

    private final ShapeInfo shape;

    public LineFormat(ShapeInfo shape) {
        this.shape = shape;
    }

    /** Lined unless the flags say otherwise. */
    public boolean isLined() {
        int flags = AbstractShape.intValue(shape, FLAGS, 0);
        return (flags & 0x80000) == 0 || (flags & 0x8) != 0;
    }

    /** Black by default. */
    public EscherColor getColor() {
        return new EscherColor(AbstractShape.intValue(shape, COLOR, 0));
    }

    public double getOpacity() {
        return AbstractShape.fixedValue(shape, OPACITY, 1);
    }

    public int getWidth() {
        return AbstractShape.intValue(shape, WIDTH, 9525);
    }

    public int getDashing() {
        return AbstractShape.intValue(shape, DASHING, 0);
    }
}
