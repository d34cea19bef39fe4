package com.tf.cvcalc.ctrl.filter.chart;

import com.tf.drawing.ClientAnchor;
import com.tf.drawing.RelativeBounds;

/**
 * Where a shape drawn on a chart lies: a rectangle given as fractions of the chart area (BIFF8
 * charts give it in 1/4000 of the area, DrawingML charts as fractions).
 */
public class ChartClientAnchor implements ClientAnchor {

    /**
     * The bounds are fractions of the chart area, so the shape moves and scales with the area, not
     * with cells.
     */
    private final RelativeBounds relativeBounds;

    public ChartClientAnchor(RelativeBounds relativeBounds) {
        this.relativeBounds = relativeBounds;
    }

    public RelativeBounds getRelativeBounds() {
        return relativeBounds;
    }
}
