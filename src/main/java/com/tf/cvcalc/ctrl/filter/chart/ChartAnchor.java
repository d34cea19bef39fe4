package com.tf.cvcalc.ctrl.filter.chart;

import com.tf.drawing.ClientAnchor;

/**
 * The anchor of a shape that fills the whole chart area it is drawn in, as the chart of a chart
 * sheet does; its bounds are those of the area.
 */
public class ChartAnchor implements ClientAnchor {
}
