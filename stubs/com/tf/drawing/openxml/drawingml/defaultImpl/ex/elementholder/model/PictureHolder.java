/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model;

/**
 * Holds the content of a picture.
 */
public interface PictureHolder {

    void setContent(Object content);
}
