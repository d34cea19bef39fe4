/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.ElementHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextBody;

/**
 * A text holder that belongs to a parent holder.
 */
public class ModelElementHolder implements TextHolder {

    private final ElementHolder parent;
    private TextBody textBody;

    public ModelElementHolder(ElementHolder parent) {
        this.parent = parent;
    }

    public ElementHolder getHolder() {
        return parent;
    }

    public void setTextBody(TextBody textBody) {
        this.textBody = textBody;
    }

    public TextBody getTextBody() {
        return textBody;
    }
}
