/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attributes of a VML element, in the order they were set.
 */
public class VmlAttributes {

    private final Map<String, String> values = new LinkedHashMap<>();

    /** Sets the attribute; null removes it. */
    public void set(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    /** The attributes, each with a leading space. */
    public String toAttributeString() {
        StringBuilder b = new StringBuilder();
        values.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
        return b.toString();
    }

    /** The text with the XML special characters escaped. */
    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
