/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.ex.exporters.ElementExporter;
import com.tf.drawing.openxml.drawingml.simpletypes.TextTypeface;

/**
 * A font of text (a:latin, a:ea, a:cs): typeface, character set and pitch family.
 */
public class TextFont {

    private TextTypeface typeface;
    private Byte charset;
    private Byte pitchFamily;

    public void setTypeface(TextTypeface typeface) {
        this.typeface = typeface;
    }

    public void setCharset(Byte charset) {
        this.charset = charset;
    }

    public void setPitchFamily(Byte pitchFamily) {
        this.pitchFamily = pitchFamily;
    }

    /** The element with the tag, such as a:latin. */
    public String toXml(String tagName) {
        StringBuilder b = new StringBuilder("<").append(tagName);
        TextBodyProperties.attr(b, "typeface", typeface == null || typeface.getValue() == null ? null
                : ElementExporter.escape(typeface.getValue()));
        TextBodyProperties.attr(b, "pitchFamily", pitchFamily);
        TextBodyProperties.attr(b, "charset", charset);
        return b.append("/>").toString();
    }
}
