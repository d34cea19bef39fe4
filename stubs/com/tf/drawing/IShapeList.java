/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * An ordered list of shapes, back to front.
 */
public interface IShapeList {

    int getShapeCount();

    DrawingShape getShape(int index);
}
