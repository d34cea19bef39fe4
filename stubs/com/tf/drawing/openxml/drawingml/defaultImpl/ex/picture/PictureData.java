/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture;

/**
 * The part a picture model writes into, as far as the model needs it.
 */
public interface PictureData {

    /** The id of the relationship of the picture last registered for the part ("rId3"), or null. */
    String getRelationshipId();
}
