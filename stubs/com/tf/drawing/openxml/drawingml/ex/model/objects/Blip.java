/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

/**
 * A picture reference (a:blip) by relationship id.
 */
public interface Blip {

    /** The relationship id of the embedded picture, or null. */
    String getEmbedId();

    /** The relationship id of the linked picture, or null. */
    String getLinkId();

    /** The compression state (email, screen, print, hqprint, none), or null. */
    String getCompressionState();
}
