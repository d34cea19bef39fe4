/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

/**
 * Text wrapping (ST_TextWrappingType): wrap at the box's edge.
 */
public enum TextWrappingType {
    square
}
