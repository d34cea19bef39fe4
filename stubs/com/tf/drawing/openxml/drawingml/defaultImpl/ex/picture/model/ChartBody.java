/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.ShapeInfo;
import com.tf.drawing.openxml.drawingml.ex.ExportModel;

/**
 * The text body of a chart element, with the shape it comes from.
 */
public class ChartBody implements ExportModel {

    private ShapeInfo source;

    public void setSource(ShapeInfo source) {
        this.source = source;
    }

    public ShapeInfo getSource() {
        return source;
    }
}
