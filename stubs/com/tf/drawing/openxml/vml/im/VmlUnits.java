/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.vml.im;

/**
 * Converts VML lengths to EMU.
 */
public final class VmlUnits {

    private VmlUnits() {
    }

    /** The length, a number in the unit, in EMU. */
    public static float convert(String value, LengthUnit unit) {
        return (float) (Double.parseDouble(value.trim()) * unit.toEmu());
    }
}
