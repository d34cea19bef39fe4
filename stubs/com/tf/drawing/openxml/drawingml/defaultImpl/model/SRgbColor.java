/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.HexBinary3;

/**
 * An RGB colour (a:srgbClr), with an alpha when not opaque.
 */
public class SRgbColor {

    private HexBinary3 value;
    private int alpha = 100000;

    public HexBinary3 getValue() {
        return value;
    }

    public void setValue(HexBinary3 value) {
        this.value = value;
    }

    /** The opacity, 0 to 100000. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public String toXml() {
        String val = String.format("%06X", value.getValue() & 0xFFFFFF);
        return alpha >= 100000 ? "<a:srgbClr val=\"" + val + "\"/>"
                : "<a:srgbClr val=\"" + val + "\"><a:alpha val=\"" + alpha + "\"/></a:srgbClr>";
    }
}
