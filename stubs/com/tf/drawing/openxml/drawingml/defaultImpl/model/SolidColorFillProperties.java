/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.ex.model.objects.SolidFill;

/**
 * A solid fill with its colour.
 */
public class SolidColorFillProperties implements SolidFill {

    private ColorChoice color;

    public ColorChoice getColor() {
        return color;
    }

    public void setColor(ColorChoice color) {
        this.color = color;
    }
}
