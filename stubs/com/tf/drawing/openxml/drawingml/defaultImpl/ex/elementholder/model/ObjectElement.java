/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.ElementHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ShapeData;

/**
 * A shape holder that belongs to a holder, with the content it was given.
 */
public class ObjectElement extends ShapeData implements ShapeHolder {

    private final ElementHolder holder;
    protected Object data;

    public ObjectElement(ElementHolder holder) {
        this.holder = holder;
    }

    public ElementHolder getHolder() {
        return holder;
    }

    public void setContent(Object content) {
        data = content;
    }
}
