/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.awt.Color;

/**
 * An OfficeArt colour value (MS-ODRAW OfficeArtCOLORREF): red, green and blue in the low three
 * bytes, flags in the high byte. With the palette/scheme flag (0x08) the low byte is an index
 * that the drawing resolves; otherwise the RGB bytes are the colour.
 */
public class EscherColor {

    private static final int PALETTE_FLAG = 0x08000000;

    private final int value;

    public EscherColor(int value) {
        this.value = value;
    }

    /** The opaque colour, palette entries resolved through the shape's drawing. */
    public Color toColor(DrawingShape shape) {
        return toColor(shape, 255);
    }

    /** The colour with the alpha (0-255), palette entries resolved through the shape's drawing. */
    public Color toColor(DrawingShape shape, int alpha) {
        return toColor(shape == null ? null : shape.getContainer(), alpha);
    }

    /** The colour with the alpha (0-255), palette entries resolved by the container. */
    public Color toColor(DrawingContainer container, int alpha) {
        Color c;
        if ((value & PALETTE_FLAG) != 0 && container != null) {
            c = container.getPaletteColor(value);
        } else {
            c = new Color(value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF);
        }
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, alpha)));
    }
}
