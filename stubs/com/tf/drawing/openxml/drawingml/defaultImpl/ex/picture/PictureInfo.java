/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture;

/**
 * The factory side of a picture model: how its models are filled from the document.
 */
public interface PictureInfo {

    ModelApplier getApplier();
}
