package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.Workbook;

import java.util.ArrayList;

/**
 * A chart as the filters see it: its axis groups, series, texts and frames, and the values of
 * its series read from the cells their formulas refer to. Series are given by their index in
 * {@link #getSeriesList()}; a point index of -1 stands for all points of a series.
 */
public interface ChartDataSet {

    /** The axis groups: the primary one, then the secondary one if the chart has it. */
    ArrayList<ChartKind> getChartKinds();

    /**
     * The axis group at the index of getChartKinds: 0 the primary one, 1 the secondary one when
     * the chart has it.
     */
    ChartKind getChartKind(int index);

    /** The data series, without the trendlines and error bars. */
    ArrayList<ChartSeries> getSeriesList();

    /** The trendlines, each a series that names its parent series. */
    ArrayList<ChartSeries> getTrendlineSeries();

    /** The error bars, each a series that names its parent series. */
    ArrayList<ChartSeries> getErrorBarSeries();

    /**
     * The numbers of the cells the category (X) or value formula of the series refers to; null
     * entries for cells that hold no number. Null if the series has no such formula.
     */
    Double[] getNumericValues(int series, boolean category);

    /**
     * The texts of the cells the category formula of the series refers to, null if it has none.
     * @param localized true to show numbers as the sheet shows them, false with every digit
     * @param book the workbook that holds the shared strings of the cells
     */
    String[] getStringValues(int series, boolean localized, Workbook book);

    /** The evaluator of the formulas of this chart. */
    FormulaEvaluator getFormulaEvaluator();

    /** The data label of the point of the series, or of all its points for -1; null if none. */
    DataLabelInfo getDataLabel(int series, int point);

    /**
     * The label that applies to all points of the series: its own, else the default data label
     * of its chart group; null if neither is given.
     */
    DataLabelInfo getDefaultDataLabel(int series);

    /** The reference of the format of the point (-1: of the whole series), or null if none. */
    PointFormat getPointFormat(int series, int point);

    /**
     * The number of series when the chart is a stock chart (a line group with high-low lines or
     * up and down bars), else 0.
     */
    int getLineGroupType();

    /** The legend, or null. */
    Legend getLegend();

    /** The data table, or null. */
    DataTable getDataTable();

    /** The chart area, whose frame is the frame of the whole chart. */
    ChartGroup getPlotArea();

    /** The chart title, or null. */
    DataLabelInfo getTitle();

    /** The default text of the chart, or null. */
    ChartTextSettings getTextSettings();
}
