/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * The content of an object element.
 */
public class ObjectData {

    private final Object content;

    public ObjectData(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
