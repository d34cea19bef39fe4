package com.tf.cvcalc.doc.chart;

/**
 * How the chart groups of an axis group place their categories: on a category axis, or on a
 * value axis as X values (scatter and bubble charts).
 */
public class AxisInfo {

    private final ChartKind kind;

    AxisInfo(ChartKind kind) {
        this.kind = kind;
    }

    /** The horizontal axis when it is a value axis that takes X values, else null. */
    public SeriesAxis getCategoryAxis() {
        SeriesAxis axis = kind.getPrimaryAxis();
        // Null both when there is no primary axis and when it has no value range, as a plain
        // category axis does.
        return axis != null && axis.getValueRange() != null ? axis : null;
    }
}
