/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * How text fits its box.
 */
public class TextAutofit {

    private TextNormalAutofit normalAutofit;

    public void setNormalAutofit(TextNormalAutofit normalAutofit) {
        this.normalAutofit = normalAutofit;
    }

    public String toXml() {
        return normalAutofit == null ? "" : normalAutofit.toXml();
    }
}
