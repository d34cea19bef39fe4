package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.DataTableRecord;

/**
 * The data table shown under the plot area (BIFF8 DAT block: the Dat record and its legend
 * block, which gives the table's frame and text format).
 */
public class DataTable extends ChartGroup {

    private final DataTableRecord options;
    private final Legend format;

    /**
     * The Dat record holds the table's options, and the legend block supplies its frame and text
     * format.
     */
    public DataTable(DataTableRecord options, Legend format) {
        this.options = options;
        this.format = format;
    }

    public DataTableRecord getOptions() {
        return options;
    }

    public Legend getFormat() {
        return format;
    }
}
