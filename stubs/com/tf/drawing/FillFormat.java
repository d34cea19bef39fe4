/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The fill of a shape. Types: 0 solid, 1 pattern, 2 texture (tiled picture), 3 picture,
 * 4-8 gradients (4 linear, 5 from a rectangle, 6 from the shape, 7 scaled linear, 8 title),
 * 9 the background.
 */
public class FillFormat {

    public static final int TYPE = 384;
    public static final int FOREGROUND = 385;
    public static final int FOREGROUND_OPACITY = 386;
    public static final int BACKGROUND = 387;
    public static final int BACKGROUND_OPACITY = 388;
    /** Property: the id of the fill picture in the workbook's image store (0: none). */
    public static final int IMAGE_ID = 390;
    public static final int ANGLE = 395;
    public static final int FOCUS = 396;
    /** Properties 397-400: the fill-to rectangle, 16.16 fixed-point fractions. */
    public static final int FILL_TO_LEFT = 397;
    /** Property: fill flags; bit 0x10 fills the shape, read only when its use bit 0x100000 is set. */
    public static final int FLAGS = 447;
    /** Property: the fill picture itself, where the fill holds one rather than an id. */
    public static final int FILL_IMAGE = 0x10003;

    private final ShapeInfo shape;

    public FillFormat(ShapeInfo shape) {
        this.shape = shape;
    }

    public Object getProperty(int key) {
        return shape.getProperty(key);
    }

    /** Filled unless the flags say otherwise. */
    public boolean isFilled() {
        int flags = AbstractShape.intValue(shape, FLAGS, 0);
        return (flags & 0x100000) == 0 || (flags & 0x10) != 0;
    }

    public int getType() {
        return AbstractShape.intValue(shape, TYPE, 0);
    }

    /** -1 for a fill that holds its own picture, else the fill type. */
    public int getFillStyle() {
        return shape.getProperty(FILL_IMAGE) != null ? -1 : getType();
    }

    /** White by default. */
    public EscherColor getForegroundColor() {
        return new EscherColor(AbstractShape.intValue(shape, FOREGROUND, 0xFFFFFF));
    }

    /** 0 (clear) to 1 (opaque). */
    public double getForegroundOpacity() {
        return AbstractShape.fixedValue(shape, FOREGROUND_OPACITY, 1);
    }

    /** White by default. */
    public EscherColor getBackgroundColor() {
        return new EscherColor(AbstractShape.intValue(shape, BACKGROUND, 0xFFFFFF));
    }

    public double getBackgroundOpacity() {
        return AbstractShape.fixedValue(shape, BACKGROUND_OPACITY, 1);
    }

    public int getImageId() {
        return AbstractShape.intValue(shape, IMAGE_ID, 0);
    }

    /** The gradient angle in degrees. */
    public double getAngle() {
        return AbstractShape.fixedValue(shape, ANGLE, 0);
    }

    /** Where the colours of a gradient meet, -100 to 100 (percent). */
    public double getFocus() {
        return AbstractShape.intValue(shape, FOCUS, 0);
    }

    public FillToRect getFillToRect() {
        return new FillToRect(AbstractShape.fixedValue(shape, FILL_TO_LEFT, 0),
                AbstractShape.fixedValue(shape, FILL_TO_LEFT + 1, 0),
                AbstractShape.fixedValue(shape, FILL_TO_LEFT + 2, 0),
                AbstractShape.fixedValue(shape, FILL_TO_LEFT + 3, 0));
    }
}
