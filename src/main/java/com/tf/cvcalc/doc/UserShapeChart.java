package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingContainer;

/**
 * A chart that may hold shapes drawn on it by the user (text boxes, lines, pictures), anchored
 * within the chart area.
 */
public interface UserShapeChart {

    /** The drawing of the user shapes, or null if the chart has none. */
    DrawingContainer getUserShapes();
}
