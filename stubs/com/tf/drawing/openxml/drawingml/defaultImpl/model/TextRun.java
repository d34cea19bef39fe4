/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * A run of a paragraph; here a run of text.
 */
public class TextRun {

    private RegularTextRun regularRun;

    public void setRegularRun(RegularTextRun regularRun) {
        this.regularRun = regularRun;
    }

    public String toXml() {
        return regularRun == null ? "" : regularRun.toXml();
    }
}
