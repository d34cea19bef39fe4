/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.ex.model.objects.PatternFill;

/**
 * A pattern fill: preset and two colours.
 */
public class PatternFillProperties implements PatternFill {

    private final String preset;
    private final ColorChoice foreground;
    private final ColorChoice background;

    public PatternFillProperties(String preset, ColorChoice foreground, ColorChoice background) {
        this.preset = preset;
        this.foreground = foreground;
        this.background = background;
    }

    public String getPreset() {
        return preset;
    }

    public ColorChoice getForegroundColor() {
        return foreground;
    }

    public ColorChoice getBackgroundColor() {
        return background;
    }
}
