/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * The fill of text or a shape, as set.
 */
public class FillProperties implements com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties {

    private Object fill;

    public void setSolidFill(SolidColorFillProperties solidFill) {
        fill = solidFill;
    }

    /** Sets any of the fills the exporters write. */
    public void setFill(Object fill) {
        this.fill = fill;
    }

    public Object getFill() {
        return fill;
    }
}
