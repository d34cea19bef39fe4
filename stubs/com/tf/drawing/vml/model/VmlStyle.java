/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The CSS-like style of a VML shape: position, size in points, rotation, flip, visibility.
 */
public class VmlStyle {

    private final Map<String, String> values = new LinkedHashMap<>();

    /** "absolute" or "relative". */
    public void setPosition(String position) {
        values.put("position", position);
    }

    public void setLeft(float points) {
        values.put("margin-left", points + "pt");
    }

    public void setTop(float points) {
        values.put("margin-top", points + "pt");
    }

    public void setWidth(float points) {
        values.put("width", points + "pt");
    }

    public void setHeight(float points) {
        values.put("height", points + "pt");
    }

    /** Degrees, clockwise; 0 writes nothing. */
    public void setRotation(double degrees) {
        values.remove("rotation");
        if (degrees != 0) {
            values.put("rotation", Double.toString(degrees));
        }
    }

    /** "x", "y", "x y" or null. */
    public void setFlip(String flip) {
        values.remove("flip");
        if (flip != null) {
            values.put("flip", flip);
        }
    }

    /** "visible" or "hidden". */
    public void setVisibility(String visibility) {
        values.put("visibility", visibility);
    }

    /** The width in points, or null when not set. */
    Float getWidth() {
        return points("width");
    }

    /** The height in points, or null when not set. */
    Float getHeight() {
        return points("height");
    }

    private Float points(String key) {
        String v = values.get(key);
        return v == null ? null : Float.valueOf(v.substring(0, v.length() - 2));
    }

    /** The style attribute value, "name:value" pairs joined by ";". */
    public String toStyleString() {
        StringBuilder b = new StringBuilder();
        values.forEach((k, v) -> b.append(b.length() == 0 ? "" : ";").append(k).append(':').append(v));
        return b.toString();
    }
}
