package com.tf.cvcalc.doc.chart.util;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;

/**
 * What the data labels of a chart show. A point index of -1 asks for the label of all points of
 * the series, which is the series' own or its chart group's default one.
 */
public final class ChartLabelUtils {

    private ChartLabelUtils() {
    }

    private static DataLabelInfo label(ChartDataSet chart, int series, int point) {
        // Any negative point, not just -1, takes the series' default label.
        return point < 0 ? chart.getDefaultDataLabel(series) : chart.getDataLabel(series, point);
    }

    private static DataLabelRecord text(ChartDataSet chart, int series, int point) {
        DataLabelInfo label = label(chart, series, point);
        // A label may lack its text format; every check below treats a null text as showing
        // nothing.
        return label == null ? null : label.getTextFormat();
    }

    /** True if the point (or series) has a label that is not deleted and shows something. */
    public static boolean hasLabel(ChartDataSet chart, int series, int point) {
        DataLabelRecord text = text(chart, series, point);
        // A deleted label shows nothing, whatever its show flags say. The series name is kept on
        // the label info rather than on the text record, so it is checked separately.
        return text != null && !text.isDeleted()
                && (text.isShowValue() || text.isShowLabel() || text.isShowPercent()
                        || text.isShowBubbleSizes() || text.isShowKey()
                        || isShowSerName(chart, series, point));
    }

    /** The text between the items of the label. */
    public static String getSeparator(ChartDataSet chart, int series, int point) {
        DataLabelInfo label = label(chart, series, point);
        // Null when there is no label at all.
        return label == null ? null : label.getSeparator();
    }

    public static boolean isShowLegendKey(ChartDataSet chart, int series, int point) {
        DataLabelRecord text = text(chart, series, point);
        return text != null && text.isShowKey();
    }

    public static boolean isShowVal(ChartDataSet chart, int series, int point) {
        DataLabelRecord text = text(chart, series, point);
        return text != null && text.isShowValue();
    }

    public static boolean isShowCatName(ChartDataSet chart, int series, int point) {
        DataLabelRecord text = text(chart, series, point);
        return text != null && text.isShowLabel();
    }

    public static boolean isShowSerName(ChartDataSet chart, int series, int point) {
        DataLabelInfo label = label(chart, series, point);
        // Reads the label info, not its text record, so this can be true even when the text format
        // is null.
        return label != null && label.isShowSeriesName();
    }

    public static boolean isShowPercent(ChartDataSet chart, int series, int point) {
        DataLabelRecord text = text(chart, series, point);
        return text != null && text.isShowPercent();
    }

    public static boolean isShowBubbleSize(ChartDataSet chart, int series, int point) {
        DataLabelRecord text = text(chart, series, point);
        return text != null && text.isShowBubbleSizes();
    }

    /**
     * True if the formulas of the chart are read in the book, so the texts of their cells are
     * shown as the book's sheets show them.
     */
    public static boolean isFormulaLocalized(Workbook book, ChartDataSet chart) {
        // An identity comparison: an evaluator whose workbook is another Workbook instance gives
        // false, even for the same file.
        return chart.getFormulaEvaluator().getWorkbook() == book;
    }
}
