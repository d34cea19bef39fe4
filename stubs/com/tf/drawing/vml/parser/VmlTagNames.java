/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.parser;

/**
 * The qualified names of VML elements.
 */
public final class VmlTagNames {

    public static final String SHAPE = "v:shape";
    public static final String SHAPETYPE = "v:shapetype";
    public static final String RECT = "v:rect";
    public static final String ROUNDRECT = "v:roundrect";
    public static final String OVAL = "v:oval";
    public static final String LINE = "v:line";
    public static final String GROUP = "v:group";

    private VmlTagNames() {
    }
}
