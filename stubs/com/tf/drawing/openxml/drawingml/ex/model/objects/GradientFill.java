/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

import com.tf.drawing.RelativeBounds;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ColorChoice;

/**
 * A gradient fill (a:gradFill): stops, then a linear angle or a path towards a rectangle.
 */
public interface GradientFill {

    /** The stop positions, 0 to 100000, ascending. */
    int[] getStopPositions();

    ColorChoice[] getStopColors();

    /** The angle of a linear gradient in 60000ths of a degree, or null for a path gradient. */
    Integer getLinearAngle();

    /** The rectangle a path gradient fills towards. */
    RelativeBounds getFillToRect();
}
