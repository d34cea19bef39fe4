/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import com.tf.drawing.openxml.drawingml.simpletypes.ShapeType;

/**
 * Maps Office drawing shape types to DrawingML preset geometries, through Apache POI's table.
 */
public final class ShapeTypeMapper {

    private ShapeTypeMapper() {
    }

    /** The preset for the shape type; rect for a picture frame and for types without one. */
    public static ShapeType toShapeType(int shapeType) {
        org.apache.poi.sl.usermodel.ShapeType t = shapeType == 75 ? null
                : org.apache.poi.sl.usermodel.ShapeType.forId(shapeType, false);
        return new ShapeType(t == null || t.ooxmlId < 0 || t.getOoxmlName() == null ? "rect" : t.getOoxmlName());
    }
}
