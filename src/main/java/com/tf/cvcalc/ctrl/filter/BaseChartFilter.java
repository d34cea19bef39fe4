package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;

import java.util.Map;

/**
 * The base of the chart filter of a sheet: it builds the charts of the sheet's chart substreams
 * into the model the subclass creates with {@link #createChart(CalcDocument)}.
 */
public abstract class BaseChartFilter {

    /** The sheet whose charts are read: a chart sheet, or the worksheet that holds chart shapes. */
    protected final CalcDocument document;
    /** The drawing shapes of the sheet by their object id, which embedded charts belong to. */
    protected final Map shapeMap;
    /** The file-version flag the loader passes (XlsLoader gives isBiff5(), the pivot loaders a BIFF8 test). */
    protected final boolean isTemp;

    protected BaseChartFilter(CalcDocument document, Map shapeMap, boolean isTemp) {
        this.document = document;
        this.shapeMap = shapeMap;
        this.isTemp = isTemp;
    }

    /** Creates the empty chart that a chart of the sheet is read into. */
    protected abstract ChartDataSet createChart(CalcDocument document);
}
