/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.HexBinary3;

import java.awt.Color;

/**
 * A colour of DrawingML (EG_ColorChoice); here an RGB colour.
 */
public class ColorChoice {

    private SRgbColor sRgbColor;

    /** The colour of the AWT colour, its alpha kept. */
    public static ColorChoice of(Color color) {
        HexBinary3 rgb = new HexBinary3();
        rgb.setValue(color.getRGB() & 0xFFFFFF);
        SRgbColor s = new SRgbColor();
        s.setValue(rgb);
        s.setAlpha(Math.round(color.getAlpha() * 100000f / 255));
        ColorChoice c = new ColorChoice();
        c.setSRgbColor(s);
        return c;
    }

    public SRgbColor getSRgbColor() {
        return sRgbColor;
    }

    public void setSRgbColor(SRgbColor sRgbColor) {
        this.sRgbColor = sRgbColor;
    }

    public String toXml() {
        return sRgbColor == null ? "" : sRgbColor.toXml();
    }
}
