/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import com.tf.drawing.DrawingShape;

/**
 * A VML shape that carries the drawing shape's name as title and its description as
 * alternative text.
 */
public class VmlShapeModel extends VmlShape {

    public VmlShapeModel(DrawingShape shape) {
        super(shape);
    }

    protected String getLabel() {
        Object name = drawingShape.getProperty(DrawingShape.NAME);
        return name == null ? null : name.toString();
    }

    protected String getDescription() {
        Object d = drawingShape.getProperty(DrawingShape.DESCRIPTION);
        return d == null ? null : d.toString();
    }

    @Override
    public String toXml(boolean enableSoleXML) {
        getCommonAttributes().setTitle(getLabel());
        getCommonAttributes().setAlt(getDescription());
        return super.toXml(enableSoleXML);
    }
}
