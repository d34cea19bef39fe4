/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.ColorChoice;

/**
 * A solid colour fill (a:solidFill).
 */
public interface SolidFill {

    ColorChoice getColor();
}
