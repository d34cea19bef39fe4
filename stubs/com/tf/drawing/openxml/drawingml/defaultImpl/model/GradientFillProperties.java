/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.RelativeBounds;
import com.tf.drawing.openxml.drawingml.ex.model.objects.GradientFill;

/**
 * A gradient fill: stops and either a linear angle or a rectangle to fill towards.
 */
public class GradientFillProperties implements GradientFill {

    private final int[] positions;
    private final ColorChoice[] colors;
    private final Integer linearAngle;
    private final RelativeBounds fillToRect;

    public GradientFillProperties(int[] positions, ColorChoice[] colors, Integer linearAngle, RelativeBounds fillToRect) {
        this.positions = positions;
        this.colors = colors;
        this.linearAngle = linearAngle;
        this.fillToRect = fillToRect;
    }

    public int[] getStopPositions() {
        return positions;
    }

    public ColorChoice[] getStopColors() {
        return colors;
    }

    public Integer getLinearAngle() {
        return linearAngle;
    }

    public RelativeBounds getFillToRect() {
        return fillToRect;
    }
}
