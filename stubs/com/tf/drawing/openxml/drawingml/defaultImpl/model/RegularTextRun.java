/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.ex.exporters.ElementExporter;

/**
 * A run of text with its properties (a:r).
 */
public class RegularTextRun {

    private TextCharacterProperties properties;
    private String text;

    public void setProperties(TextCharacterProperties properties) {
        this.properties = properties;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String toXml() {
        return "<a:r>" + (properties == null ? "" : properties.toXml("a:rPr")) + "<a:t>"
                + ElementExporter.escape(text == null ? "" : text) + "</a:t></a:r>";
    }
}
