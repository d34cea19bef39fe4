/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.TextAlignType;

/**
 * The properties of a paragraph (a:pPr): alignment, direction and the default run properties.
 */
public class TextParagraphProperties {

    private TextAlignType alignment;
    private Boolean rightToLeft;
    private TextCharacterProperties defaultRunProperties;

    public void setAlignment(TextAlignType alignment) {
        this.alignment = alignment;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public void setDefaultRunProperties(TextCharacterProperties defaultRunProperties) {
        this.defaultRunProperties = defaultRunProperties;
    }

    public String toXml() {
        StringBuilder b = new StringBuilder("<a:pPr");
        TextBodyProperties.attr(b, "algn", alignment);
        TextBodyProperties.attr(b, "rtl", rightToLeft == null ? null : rightToLeft ? "1" : "0");
        return defaultRunProperties == null ? b.append("/>").toString()
                : b.append('>').append(defaultRunProperties.toXml("a:defRPr")).append("</a:pPr>").toString();
    }
}
