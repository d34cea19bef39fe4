/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.util.HashMap;
import java.util.Map;

/**
 * The colours a drawing group defines in place of palette entries, by OfficeArt colour value.
 */
public class ColorMap {

    private final Map<Integer, EscherColor> colors = new HashMap<>();

    public void setColor(int escherColor, EscherColor color) {
        colors.put(escherColor, color);
    }

    /** The colour defined for the value, or null. */
    public EscherColor getColor(int escherColor) {
        return colors.get(escherColor);
    }
}
