/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.ColorChoice;

/**
 * A two-colour pattern fill (a:pattFill).
 */
public interface PatternFill {

    /** The preset pattern name (ST_PresetPatternVal), such as pct50. */
    String getPreset();

    ColorChoice getForegroundColor();

    ColorChoice getBackgroundColor();
}
