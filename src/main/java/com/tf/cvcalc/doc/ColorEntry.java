package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.ColorRef;

/**
 * A colour of a colour scale at a position on the scale (0 to 1).
 */
public class ColorEntry {

    private final double position;
    private final ColorRef color;

    public ColorEntry(double position, ColorRef color) {
        // Nothing checks that position lies within 0 to 1.
        this.position = position;
        this.color = color;
    }

    public double getPosition() {
        return position;
    }

    public ColorRef getColor() {
        return color;
    }
}
