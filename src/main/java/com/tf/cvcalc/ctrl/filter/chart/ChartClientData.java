package com.tf.cvcalc.ctrl.filter.chart;

import com.tf.cvcalc.doc.AnchorPosition;
import com.tf.cvcalc.doc.ShapeClientData;

/**
 * What a sheet keeps with a shape that shows a chart: the cells the chart lies over.
 */
public class ChartClientData extends ShapeClientData {

    /**
     * The anchor gives the cells of the sheet that the chart lies over.
     */
    public ChartClientData(AnchorPosition anchor) {
        super(anchor);
    }
}
