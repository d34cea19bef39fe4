/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.util;

/**
 * Questions about shape types, as the Office drawing format numbers them.
 */
public final class ShapeTypeUtil {

    private ShapeTypeUtil() {
    }

    /** True for the WordArt types (136 plain text to 175 can-down, and the early WordArt types 24-31). */
    public static boolean isWordArt(int shapeType) {
        return shapeType >= 136 && shapeType <= 175 || shapeType >= 24 && shapeType <= 31;
    }
}
