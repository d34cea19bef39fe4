/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import java.awt.Point;

/**
 * The attributes every VML shape may have: id, title, hyperlink, alternative text, style and
 * wrap polygon.
 */
public class VmlCommonAttributes {

    private String id;
    private String title;
    private String href;
    private String target;
    private String alt;
    private final VmlStyle style = new VmlStyle();
    private Point[] wrapCoords;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public VmlStyle getStyle() {
        return style;
    }

    public Point[] getWrapCoords() {
        return wrapCoords;
    }

    public void setWrapCoords(Point[] wrapCoords) {
        this.wrapCoords = wrapCoords;
    }

    /** The attributes that are set, each with a leading space. */
    public String toAttributeString() {
        VmlAttributes a = new VmlAttributes();
        a.set("id", id);
        a.set("title", title);
        a.set("href", href);
        a.set("target", target);
        a.set("alt", alt);
        String s = style.toStyleString();
        a.set("style", s.isEmpty() ? null : s);
        if (wrapCoords != null && wrapCoords.length > 0) {
            StringBuilder w = new StringBuilder();
            for (Point p : wrapCoords) {
                w.append(w.length() == 0 ? "" : " ").append(p.x).append(' ').append(p.y);
            }
            a.set("wrapcoords", w.toString());
        }
        return a.toAttributeString();
    }
}
