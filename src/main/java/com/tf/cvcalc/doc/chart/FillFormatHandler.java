package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.BorderRecord;

/**
 * The border of the walls or the floor of a 3-D chart, as an axis gives it (the BIFF8 AxisLine
 * record of the walls or floor with its LineFormat; the fill is the axis's AreaFormat).
 */
public class FillFormatHandler {

    private final BorderRecord border;

    /**
     * Only the line format is kept; the fill of the walls or floor stays with the axis.
     */
    public FillFormatHandler(BorderRecord border) {
        this.border = border;
    }

    public BorderRecord getBorderRecord() {
        return border;
    }
}
