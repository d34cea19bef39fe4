package com.tf.cvcalc.doc.chart.util;

import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;

/**
 * Tells 2-D charts from 3-D ones.
 */
public final class ChartDimensionUtils {

    private ChartDimensionUtils() {
    }

    /** True if a chart group of the chart has a 3-D view. */
    public static boolean isThreeDimensional(ChartDataSet chart) {
        // One chart group with a 3-D view is enough; a chart with no groups counts as 2-D.
        for (ChartKind kind : chart.getChartKinds()) {
            if (kind.getView3D() != null) {
                return true;
            }
        }
        return false;
    }
}
