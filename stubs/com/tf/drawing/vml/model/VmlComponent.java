/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

/**
 * A piece of a VML shape, such as its fill, path, text box or client data.
 */
public interface VmlComponent {

    /** The element(s) of the piece; null when there is nothing to write. */
    String getXml();
}
