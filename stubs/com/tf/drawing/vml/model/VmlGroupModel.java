/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.parser.VmlTagNames;

/**
 * A group written as v:group around its shapes.
 */
public class VmlGroupModel extends VmlShape {

    public VmlGroupModel(DrawingShape shape) {
        super(shape);
        tagName = VmlTagNames.GROUP;
    }

    /** Adds a shape of the group, written in order. */
    public void addShape(VmlShape shape) {
        addChild(shape::toVml);
    }
}
