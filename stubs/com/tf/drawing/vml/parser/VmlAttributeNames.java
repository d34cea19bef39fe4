/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.parser;

/**
 * The qualified names of VML attributes.
 */
public final class VmlAttributeNames {

    /** The Office shape type number of a shape type. */
    public static final String SHAPE_TYPE = "o:spt";

    private VmlAttributeNames() {
    }
}
