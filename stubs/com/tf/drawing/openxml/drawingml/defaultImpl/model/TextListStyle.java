/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * The list style of a text body; empty, so the defaults apply.
 */
public class TextListStyle {

    public String toXml() {
        return "<a:lstStyle/>";
    }
}
