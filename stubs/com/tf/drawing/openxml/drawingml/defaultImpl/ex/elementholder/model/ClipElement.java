/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.ElementHolder;
import com.tf.drawing.openxml.drawingml.ex.model.objects.IClipElement;

/**
 * A picture clipped to a geometry, belonging to a holder; its content is set on it.
 */
public abstract class ClipElement implements PictureHolder, IClipElement {

    private final ElementHolder holder;
    protected Object data;

    public ClipElement(ElementHolder holder) {
        this.holder = holder;
    }

    public ElementHolder getHolder() {
        return holder;
    }

    public void setContent(Object content) {
        data = content;
    }
}
