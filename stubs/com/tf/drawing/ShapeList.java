/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.util.ArrayList;

/**
 * The list of shapes a drawing or group holds, back to front.
 */
public class ShapeList extends ArrayList<DrawingShape> implements IShapeList {

    public int getShapeCount() {
        return size();
    }

    public DrawingShape getShape(int index) {
        return get(index);
    }

    /** The shape with the id, looked for in these shapes and the groups among them; null if none has it. */
    public DrawingShape findShapeById(long id) {
        for (DrawingShape s : this) {
            if (s.getShapeId() == id) {
                return s;
            }
            DrawingShape found = s instanceof DrawingContainer ? ((DrawingContainer) s).findShapeById(id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
