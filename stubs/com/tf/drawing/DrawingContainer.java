/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.awt.Color;

/**
 * What holds shapes: the drawing of a sheet or chart, or a group.
 */
public interface DrawingContainer {

    /** The shapes held directly. */
    IShapeList getShapeList();

    /** The shape with the id among the shapes held, groups searched through, or null. */
    DrawingShape findShapeById(long id);

    /** The colour an OfficeArt colour value that names a palette entry stands for. */
    Color getPaletteColor(int escherColor);

    /** The document the drawing belongs to, or null. */
    Object getDocument();

    /** How the connector with the id is glued to other shapes, or null if it is not a connector. */
    default ShapeConnection getConnection(long shapeId) {
        DrawingShape shape = findShapeById(shapeId);
        Object c = shape == null ? null : shape.getProperty(DrawingShape.CONNECTION);
        return c instanceof ShapeConnection ? (ShapeConnection) c : null;
    }
}
