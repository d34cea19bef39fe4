package com.tf.cvcalc.base.format;

import com.tf.cvcalc.base.util.ColorRef;

/**
 * A border line of a format: its colour and its line style ({@link FormatConstants} BORDER_*).
 */
public class BorderProperty extends ColorProperty {

    private final byte style;

    public BorderProperty(byte type, ColorRef color, byte style) {
        super(type, color);
        this.style = style;
    }

    public byte getStyle() {
        return style;
    }

    @Override
    protected Object value() {
        // Both colour and style make up the value, where ColorProperty's value is the colour
        // alone.
        return java.util.Arrays.asList(getColor(), style);
    }
}
