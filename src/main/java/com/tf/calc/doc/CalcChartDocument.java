/*
 * Holds the parts of a chart as a loader fills them in through its setters and adders, and answers
 * lookups by series and point index. Series are sorted at addSeries into three lists: those with a
 * trendline, those with an error bar, and plain data series. Only the plain list is indexed by the
 * value, label and point lookups. Series values come from each series' formula tokens, run by a
 * FormulaEvaluator built on the sheet given to the constructor. A series without its own default
 * data label falls back to its chart group's label, found by a running index over the groups of
 * every chart kind.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.SheetData;
import com.tf.cvcalc.doc.UserShapeChart;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartGroup;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.ChartTextSettings;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.DataPoint;
import com.tf.cvcalc.doc.chart.DataTable;
import com.tf.cvcalc.doc.chart.FormulaEvaluator;
import com.tf.cvcalc.doc.chart.Legend;
import com.tf.cvcalc.doc.chart.PointFormat;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.drawing.DrawingContainer;

import java.util.ArrayList;

/**
 * A chart of a sheet of the spreadsheet program: the chart of a chart sheet or of a chart shape
 * on a worksheet, with its axis groups, series, texts, frames and the shapes drawn on it. Its
 * series read their data from the cells of the workbook.
 */
public class CalcChartDocument implements SheetData, ChartDataSet, UserShapeChart {

    private final FormulaEvaluator evaluator;
    private final ArrayList<ChartKind> chartKinds = new ArrayList<>();
    private final ArrayList<ChartSeries> seriesList = new ArrayList<>();
    private final ArrayList<ChartSeries> trendlineSeries = new ArrayList<>();
    private final ArrayList<ChartSeries> errorBarSeries = new ArrayList<>();
    private final ChartGroup chartArea = new ChartGroup();
    private Legend legend;
    private DataTable dataTable;
    private DataLabelInfo title;
    private ChartTextSettings textSettings;
    private DrawingContainer userShapes;

    /** @param sheet the sheet that holds the chart */
    public CalcChartDocument(CalcDocument sheet) {
        this.evaluator = new FormulaEvaluator(sheet);
    }

    public void addChartKind(ChartKind kind) {
        chartKinds.add(kind);
    }

    /** Adds a series: a trendline, an error bar or a data series, by the records it holds. */
    public void addSeries(ChartSeries series) {
        // The checks run in this order, so a series holding both a trendline and an error bar
        // lands only in the trendline list.
        if (series.getTrendline() != null) {
            trendlineSeries.add(series);
        } else if (series.getErrorBar() != null) {
            errorBarSeries.add(series);
        } else {
            seriesList.add(series);
        }
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public void setDataTable(DataTable dataTable) {
        this.dataTable = dataTable;
    }

    public void setTitle(DataLabelInfo title) {
        this.title = title;
    }

    public void setTextSettings(ChartTextSettings textSettings) {
        this.textSettings = textSettings;
    }

    /** Sets the drawing of the shapes drawn on the chart. */
    public void setUserShapes(DrawingContainer userShapes) {
        this.userShapes = userShapes;
    }

    public ArrayList<ChartKind> getChartKinds() {
        return chartKinds;
    }

    public ChartKind getChartKind(int index) {
        return chartKinds.get(index);
    }

    public ArrayList<ChartSeries> getSeriesList() {
        return seriesList;
    }

    public ArrayList<ChartSeries> getTrendlineSeries() {
        return trendlineSeries;
    }

    public ArrayList<ChartSeries> getErrorBarSeries() {
        return errorBarSeries;
    }

    public Double[] getNumericValues(int series, boolean category) {
        // The series index counts plain data series only, not the trendline or error bar lists;
        // category picks the category formula over the value formula.
        ChartSeries s = seriesList.get(series);
        byte[] tokens = formula(category ? s.getCategoryFormula() : s.getValueFormula());
        // A series with no formula link for the asked axis gives null rather than an empty array.
        return tokens == null ? null : evaluator.evaluateNumbers(tokens);
    }

    public String[] getStringValues(int series, boolean localized, Workbook book) {
        // String values always come from the category formula; localized and book only pass
        // through to the evaluator.
        byte[] tokens = formula(seriesList.get(series).getCategoryFormula());
        return tokens == null ? null : evaluator.evaluate(tokens, localized, book);
    }

    private static byte[] formula(FormulaRecord link) {
        // Turns an absent link into null tokens, which the callers return as null.
        return link == null ? null : link.getFormulaBytes();
    }

    public FormulaEvaluator getFormulaEvaluator() {
        return evaluator;
    }

    public DataLabelInfo getDataLabel(int series, int point) {
        return seriesList.get(series).getDataLabel(point);
    }

    public DataLabelInfo getDefaultDataLabel(int series) {
        ChartSeries s = seriesList.get(series);
        // Point index -1 asks the series for its series-wide label.
        DataLabelInfo label = s.getDataLabel(-1);
        if (label == null) {
            // The series' chart index counts across the groups of all chart kinds, not within one
            // kind.
            ChartObject group = chartObject(s.getChartIndex());
            label = group == null ? null : group.getDefaultLabel();
        }
        return label;
    }

    public PointFormat getPointFormat(int series, int point) {
        DataPoint format = seriesList.get(series).getDataPoint(point);
        // A point with no DataPoint record gives null.
        return format == null ? null : format.getPointRef();
    }

    /** The chart group at the index, counting through the axis groups in order; null if none. */
    private ChartObject chartObject(int index) {
        for (ChartKind kind : chartKinds) {
            // Example: kinds with 2 and 3 groups and index 3: the first kind is skipped (3 is not
            // below 2, index becomes 1), and the second returns its group 1; index 5 runs past
            // both and gives null.
            if (index < kind.getChartObjects().size()) {
                return kind.getChartObject(index);
            }
            index -= kind.getChartObjects().size();
        }
        return null;
    }

    public int getLineGroupType() {
        for (ChartKind kind : chartKinds) {
            for (ChartObject group : kind.getChartObjects()) {
                // A single stock group in any kind makes the result the count of plain data
                // series; trendline and error bar series are not counted, and without a stock
                // group it is 0.
                if (group.getChartType() == ChartObject.STOCK) {
                    return seriesList.size();
                }
            }
        }
        return 0;
    }

    public Legend getLegend() {
        return legend;
    }

    public DataTable getDataTable() {
        return dataTable;
    }

    public ChartGroup getPlotArea() {
        return chartArea;
    }

    public DataLabelInfo getTitle() {
        return title;
    }

    public ChartTextSettings getTextSettings() {
        return textSettings;
    }

    public DrawingContainer getUserShapes() {
        return userShapes;
    }
}
