/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

import com.tf.drawing.RelativeBounds;

/**
 * A picture fill (blipFill): the picture, the part of it used and how it fills.
 */
public interface BlipFill {

    Blip getBlip();

    /** The part of the picture used, as insets from its edges; null for all of it. */
    RelativeBounds getSourceRect();

    /** "tile" or "stretch". */
    String getFillMode();

    /** The dpi, or null. */
    Integer getDpi();

    /** Whether the fill turns with the shape, or null. */
    Boolean getRotateWithShape();
}
