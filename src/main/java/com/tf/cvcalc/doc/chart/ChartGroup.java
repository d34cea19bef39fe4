package com.tf.cvcalc.doc.chart;

/**
 * An element of a chart that may have a frame of its own: the chart area, the plot area of an
 * axis group, the legend, the data table or a text.
 */
public class ChartGroup {

    /**
     * Null until a frame is set; a later set replaces the earlier frame.
     */
    private DataLabelSet frame;

    /** The frame: border, fill and shadow; null if the element has none. */
    public DataLabelSet getFrame() {
        return frame;
    }

    public void setFrame(DataLabelSet frame) {
        this.frame = frame;
    }
}
