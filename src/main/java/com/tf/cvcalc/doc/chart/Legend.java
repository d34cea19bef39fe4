package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.LegendRecord;

/**
 * The legend of a chart, or the legend block of its data table (BIFF8 LD block): its place, text
 * format and frame.
 */
public class Legend extends ChartGroup {

    /**
     * Fixed at construction; the text format is set apart, so it stays null until setLabelRecord
     * is called.
     */
    private final LegendRecord positionRecord;
    private DataLabelRecord labelRecord;

    public Legend(LegendRecord positionRecord) {
        this.positionRecord = positionRecord;
    }

    public LegendRecord getPositionRecord() {
        return positionRecord;
    }

    /** The text format (of the label block of the legend), or null for the default one. */
    public DataLabelRecord getLabelRecord() {
        return labelRecord;
    }

    /**
     * Null restores the default text format.
     */
    public void setLabelRecord(DataLabelRecord labelRecord) {
        this.labelRecord = labelRecord;
    }
}
