/*
 * Pairs one colour with its position along a gradient, as an immutable value that can be compared
 * and hashed.
 */
package com.tf.cvcalc.base.format;

import com.tf.cvcalc.base.util.ColorRef;

/**
 * A colour of a gradient at a position from 0 (start) to 1 (end).
 */
public class GradientStop {

    private final ColorRef color;
    private final double position;

    public GradientStop(ColorRef color, double position) {
        this.color = color;
        this.position = position;
    }

    public ColorRef getColor() {
        return color;
    }

    public double getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        // The position must match exactly with ==. The colour uses Objects.equals, so two stops
        // with null colours compare equal.
        return o instanceof GradientStop && ((GradientStop) o).position == position
                && java.util.Objects.equals(((GradientStop) o).color, color);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, position);
    }
}
