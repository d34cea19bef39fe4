package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.BorderRecord;

/**
 * A line of an axis (a BIFF8 AxisLine record with its LineFormat): the axis line itself, or its
 * major or minor gridlines.
 */
public class AxisLineFormat {

    private final BorderRecord line;

    /** @param line the line format, or null if the axis has no such line */
    public AxisLineFormat(BorderRecord line) {
        this.line = line;
    }

    /** The line format, or null if the axis has no such line. */
    public BorderRecord getLine() {
        return line;
    }

    /** True if the line is shown on the axis. */
    public boolean isVisible() {
        // A missing line counts as hidden; a present line is shown only when its record says so.
        return line != null && line.isAxisVisible();
    }
}
