package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.BorderRecord;

/**
 * Lines or bars a chart group draws between its series or points (a BIFF8 CrtLine record with
 * its LineFormat: drop lines, high-low lines, series lines, leader lines; or a DropBar block:
 * up and down bars).
 */
public class ChartLines {

    /**
     * Set once at construction and never replaced.
     */
    private final BorderRecord border;

    public ChartLines(BorderRecord border) {
        this.border = border;
    }

    public BorderRecord getBorder() {
        return border;
    }
}
