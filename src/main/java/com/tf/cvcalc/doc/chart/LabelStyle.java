package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;

/**
 * The text format of the legend or of one legend entry (the Text and FontX records of its BIFF8
 * label block).
 */
public class LabelStyle {

    /**
     * Only the reference is stored, so changes to the record show through every holder of this
     * style.
     */
    private final DataLabelRecord labelRecord;

    public LabelStyle(DataLabelRecord labelRecord) {
        this.labelRecord = labelRecord;
    }

    public DataLabelRecord getLabelRecord() {
        return labelRecord;
    }
}
