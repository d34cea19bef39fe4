package com.tf.cvcalc.base.util;

/**
 * A colour reference with a tint: from -1 (darkest) through 0 (the colour itself) to 1
 * (lightest).
 */
public class ExtendedColor extends ColorRef {

    private final double tint;

    public ExtendedColor(int type, int value, double tint) {
        super(type, value);
        this.tint = tint;
    }

    public double getTint() {
        return tint;
    }

    @Override
    public boolean equals(Object o) {
        // The cast holds because super.equals has already required the same class as this.
        return super.equals(o) && ((ExtendedColor) o).tint == tint;
    }

    @Override
    public int hashCode() {
        // Tint takes part so that colours equal under equals also hash alike.
        return super.hashCode() * 31 + Double.hashCode(tint);
    }
}
