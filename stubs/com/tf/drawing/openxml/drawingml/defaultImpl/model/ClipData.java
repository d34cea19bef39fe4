/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * The content of a clip element: the geometry it clips to.
 */
public class ClipData {

    private final Object geometryData;

    public ClipData(Object geometryData) {
        this.geometryData = geometryData;
    }

    public Object getGeometryData() {
        return geometryData;
    }
}
