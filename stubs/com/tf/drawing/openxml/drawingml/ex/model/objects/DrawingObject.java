/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

/**
 * A drawing object placed by a transform.
 */
public interface DrawingObject {

    /** The transform that places the object. */
    Xfrm getXfrm();
}
