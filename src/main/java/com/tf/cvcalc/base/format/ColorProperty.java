package com.tf.cvcalc.base.format;

import com.tf.cvcalc.base.util.ColorRef;

/**
 * A property holding a colour: a pattern colour, the font colour, or a border's colour.
 */
public class ColorProperty extends FormatProperty {

    private final ColorRef color;

    public ColorProperty(byte type, ColorRef color) {
        super(type);
        this.color = color;
    }

    public ColorRef getColor() {
        return color;
    }

    /** The kind of the colour ({@link ColorRef#getType()}); 1 is a palette index. */
    public int getValueType() {
        return color.getType();
    }

    /** The palette index of an indexed colour, else the automatic colour. */
    byte getColorIndex() {
        // Any non-indexed colour, such as RGB, reads as the automatic foreground. An indexed value
        // is cut to a byte.
        return color.getType() == ColorRef.INDEXED ? (byte) color.getValue()
                : FormatConstants.COLOR_AUTO_FOREGROUND;
    }

    @Override
    protected Object value() {
        return color;
    }
}
