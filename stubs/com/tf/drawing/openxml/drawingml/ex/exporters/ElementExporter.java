/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Writes one XML element of a drawing from a model: start tag with the attributes
 * {@link #writeAttributes} gives, the content of {@link #writeChildren} and {@link #writeTail},
 * end tag (or an empty-element tag when there is no content). Write errors are thrown as
 * {@link UncheckedIOException}.
 */
public abstract class ElementExporter {

    /** The prefix of the DrawingML main namespace, for tags given without one. */
    private static final String MAIN_PREFIX = "a";

    private final String tagName;
    private final Object model;
    private final String prefix;

    protected ElementExporter(String tagName, Object model, String prefix) {
        this.tagName = tagName;
        this.model = model;
        this.prefix = prefix;
    }

    /** @param qualifiedTag the tag, with its prefix ("xdr:nvGraphicFramePr") or without ("a") */
    protected ElementExporter(Object model, String qualifiedTag) {
        int colon = qualifiedTag.indexOf(':');
        this.tagName = qualifiedTag.substring(colon + 1);
        this.model = model;
        this.prefix = colon < 0 ? MAIN_PREFIX : qualifiedTag.substring(0, colon);
    }

    public void export(Writer writer) {
        write(writer);
    }

    protected void write(Writer writer) {
        StringWriter attributes = new StringWriter();
        writeAttributes(attributes);
        StringWriter content = new StringWriter();
        writeChildren(content);
        writeTail(content);
        String tag = qualify(tagName);
        String body = content.toString();
        writeRaw(writer, "<" + tag + attributes + (body.isEmpty() ? "/>" : ">" + body + "</" + tag + ">"));
    }

    protected void writeAttributes(Writer writer) {
    }

    protected void writeChildren(Writer writer) {
    }

    /** Content after the children. */
    protected void writeTail(Writer writer) {
    }

    /** Writes the attribute, unless the value or its text is null. */
    protected void writeAttribute(Writer writer, String name, Object value) {
        String text = value == null ? null : value.toString();
        if (text != null) {
            writeRaw(writer, " " + name + "=\"" + escape(text) + "\"");
        }
    }

    protected static void writeRaw(Writer writer, String text) {
        try {
            writer.write(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The name with this element's prefix. */
    protected String qualify(String localName) {
        return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
    }

    public Object getModel() {
        return model;
    }

    /** The namespace prefix the element and its children are written with. */
    public String getContext() {
        return prefix;
    }

    /** The text with the XML special characters escaped. */
    public static String escape(String text) {
        StringBuilder b = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
