/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph (a:p): properties, runs and the properties of its end.
 */
public class TextParagraph {

    private TextParagraphProperties properties;
    private final List<TextRun> runs = new ArrayList<>();
    private TextCharacterProperties endParagraphRunProperties;

    public void setProperties(TextParagraphProperties properties) {
        this.properties = properties;
    }

    public void addRun(TextRun run) {
        runs.add(run);
    }

    public void setEndParagraphRunProperties(TextCharacterProperties endParagraphRunProperties) {
        this.endParagraphRunProperties = endParagraphRunProperties;
    }

    public String toXml() {
        StringBuilder b = new StringBuilder("<a:p>");
        if (properties != null) {
            b.append(properties.toXml());
        }
        for (TextRun r : runs) {
            b.append(r.toXml());
        }
        if (endParagraphRunProperties != null) {
            b.append(endParagraphRunProperties.toXml("a:endParaRPr"));
        }
        return b.append("</a:p>").toString();
    }
}
