/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.awt.Color;

/**
 * A group of shapes, moved and sized as one.
 */
public class GroupShape extends AbstractShape implements DrawingContainer {

    private final ShapeList children = new ShapeList();

    /** Adds a shape to the group, in front of the others. */
    public void addChild(DrawingShape shape) {
        children.add(shape);
        shape.setContainer(this);
    }

    public ShapeList getChildren() {
        return children;
    }

    public IShapeList getShapeList() {
        return children;
    }

    public DrawingShape findShapeById(long id) {
        return children.findShapeById(id);
    }

    /** Resolved by the drawing that holds the group; black when the group is held by none. */
    public Color getPaletteColor(int escherColor) {
        return getContainer() == null ? Color.BLACK : getContainer().getPaletteColor(escherColor);
    }
}
