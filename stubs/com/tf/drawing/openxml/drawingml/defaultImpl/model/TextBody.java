/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a shape (txBody): body properties, list style and paragraphs.
 */
public class TextBody {

    private TextBodyProperties bodyProperties = new TextBodyProperties();
    private TextListStyle listStyle;
    private final List<TextParagraph> paragraphs = new ArrayList<>();

    public void setBodyProperties(TextBodyProperties bodyProperties) {
        this.bodyProperties = bodyProperties;
    }

    public void setListStyle(TextListStyle listStyle) {
        this.listStyle = listStyle;
    }

    public void addParagraph(TextParagraph paragraph) {
        paragraphs.add(paragraph);
    }

    /** The content of the txBody element; a body needs at least one paragraph. */
    public String toXml() {
        StringBuilder b = new StringBuilder(bodyProperties.toXml());
        if (listStyle != null) {
            b.append(listStyle.toXml());
        }
        for (TextParagraph p : paragraphs) {
            b.append(p.toXml());
        }
        return paragraphs.isEmpty() ? b.append("<a:p/>").toString() : b.toString();
    }
}
