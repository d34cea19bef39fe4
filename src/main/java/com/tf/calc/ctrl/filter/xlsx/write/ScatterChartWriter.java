package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;

import java.io.PrintWriter;

/**
 * Writes a surface group (type 10: surfaceChart, or surface3DChart for a rotated 3-D view). Its
 * series hold only their name, format, categories and values.
 */
public class ScatterChartWriter extends ChartSeriesWriter {

    private final int[] axisIds;

    public ScatterChartWriter(FormulaSource formulaSource, ImageRenderer imageRenderer, int[] axisIds,
            ChartDataSet dataSet, ChartObject chart, ChartKind kind, CalcDocument document,
            PrintWriter writer) {
        super(formulaSource, imageRenderer, dataSet, chart, kind, document, writer);
        this.axisIds = axisIds;
    }

    @Override
    protected void writeContent() {
        writeSeries();
        // A surface has a category, a value and a series axis; a flat one may drop the series axis.
        int first = getGroupIndex() * 3;
        // Group index 2 uses slots 6, 7 and 8 in 3-D, and slots 6 and 7 when flat.
        int count = is3D() ? 3 : 2;
        for (int i = first; i < first + count; i++) {
            writer.print("<c:axId val=\"" + axisIds[i] + "\"/>");
        }
    }

    /** A surface series has its text, format, categories and values only. */
    @Override
    protected void writeSeriesElements(ChartSeries series, int idx, int order) {
        // No marker, data labels, trendlines or error bars are written for this group. The order
        // is text, format, categories, values.
        writeSeriesText(series);
        writeSeriesFormat(series, order, false);
        writeCategories(series, idx);
        writeValues(series, idx);
    }
}
