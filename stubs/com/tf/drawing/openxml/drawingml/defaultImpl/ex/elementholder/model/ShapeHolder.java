/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model;

import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;

/**
 * Holds the parts of a shape to write; the text body is set on it before each shape.
 */
public interface ShapeHolder extends TextHolder, ShapeObject {
}
