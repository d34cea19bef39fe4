/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.vml.im;

/**
 * Units of length, each with its size in EMU (English Metric Units, 914400 to the inch).
 */
public enum LengthUnit {
    /** A screen pixel at 96 dpi. */
    px(9525),
    /** A twentieth of a point. */
    twip(635),
    emu(1);

    private final int size;

    LengthUnit(int size) {
        this.size = size;
    }

    public int toEmu() {
        return size;
    }
}
