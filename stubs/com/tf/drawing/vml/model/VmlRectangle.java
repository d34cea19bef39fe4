/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.parser.VmlTagNames;

/**
 * A shape written as v:rect.
 */
public class VmlRectangle extends VmlShape {

    public VmlRectangle(DrawingShape shape) {
        super(shape);
        tagName = VmlTagNames.RECT;
    }
}
