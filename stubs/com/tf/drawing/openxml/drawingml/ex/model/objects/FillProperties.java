/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

/**
 * The fill of a shape or text: one of NoFill, SolidFill, GradientFill, BlipFill, PatternFill, GroupFill.
 */
public interface FillProperties {

    /** The fill, or null for none given. */
    Object getFill();
}
