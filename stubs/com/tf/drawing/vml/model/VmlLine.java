/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.parser.VmlTagNames;

/**
 * A shape written as v:line, drawn across its box (mirrored by its flips).
 */
public class VmlLine extends VmlShape {

    public VmlLine(DrawingShape shape) {
        super(shape);
        tagName = VmlTagNames.LINE;
    }

    /** from and to, when the style gives the size. */
    @Override
    protected String getSecondaryAttribute() {
        Float w = getStyle().getWidth();
        Float h = getStyle().getHeight();
        if (w == null || h == null) {
            return null;
        }
        boolean fx = drawingShape.hasFlag(DrawingShape.FLIP_H);
        boolean fy = drawingShape.hasFlag(DrawingShape.FLIP_V);
        return "from=\"" + (fx ? w : 0) + "pt," + (fy ? h : 0) + "pt\" to=\"" + (fx ? 0 : w) + "pt,"
                + (fy ? 0 : h) + "pt\"";
    }
}
