package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.chart.ChartDataSet;

/**
 * A shape on a sheet that shows a chart; without a chart it is drawn as a plain shape.
 */
public class CalcChartShape extends CalcShape {

    /**
     * Null until setChart is called; without a chart the shape is drawn as a plain shape.
     */
    private ChartDataSet chart;

    /** The chart, or null. */
    public ChartDataSet getChart() {
        return chart;
    }

    public void setChart(ChartDataSet chart) {
        this.chart = chart;
    }
}
