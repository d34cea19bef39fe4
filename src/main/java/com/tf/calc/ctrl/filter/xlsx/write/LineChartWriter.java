/*
 * Writes the body of a line or stock chart group in schema order: the grouping and colour
 * variation for line groups only, then the series, drop lines, the 3-D gap depth or the high-low
 * lines, up/down bars and marker flag, and finally the group's axis ids. Whether the group is a
 * stock group is decided by the superclass's tag name. The per-series children come from the
 * writeSeriesElements override.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartLines;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.rec.BubbleRecord;
import com.tf.cvcalc.doc.chart.rec.View3DRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.StackedTypeRecord;

import java.io.PrintWriter;

/**
 * Writes a line group (types 2 and 3: lineChart or line3DChart) or a stock group (types 48 to 51,
 * a line group with high-low lines or up and down bars: stockChart), in the element order of the
 * chart schema.
 */
public class LineChartWriter extends ChartSeriesWriter {

    /**
     * Shared by every group of the chart; each group reads from its own block of three ids
     * starting at its group index times three.
     */
    private final int[] axisIds;

    public LineChartWriter(FormulaSource formulaSource, ImageRenderer imageRenderer, int[] axisIds,
            ChartDataSet dataSet, ChartObject chart, ChartKind kind, CalcDocument document,
            PrintWriter writer) {
        super(formulaSource, imageRenderer, dataSet, chart, kind, document, writer);
        this.axisIds = axisIds;
    }

    @Override
    protected void writeContent() {
        // Stock groups omit grouping and varyColors, so only line groups write them.
        boolean stock = "stockChart".equals(getTagName());
        if (!stock) {
            writer.print("<c:grouping val=\"" + getGrouping() + "\"/>");
            if (getChart().getProperties().isDefaultStyle()) {
                writer.print("<c:varyColors val=\"1\"/>");
            }
        }
        writeSeries();
        writeLines("dropLines", getChart().getDropLines());
        // The else branch covers 2-D line groups and every stock group, since a 3-D stock group
        // still writes hiLowLines and upDownBars rather than gapDepth.
        if (is3D() && !stock) {
            View3DRecord view3d = getChartKind().getView3D();
            if (view3d != null) {
                writer.print("<c:gapDepth val=\"" + view3d.getDepth() + "\"/>");
            }
        } else {
            if (getChart().hasLines()) {
                writer.print("<c:hiLowLines/>");
            }
            if (getChart().getLineFormat() != null) {
                writer.print("<c:upDownBars><c:upBars/><c:downBars/></c:upDownBars>");
            }
            // The marker flag goes only into 2-D line groups.
            if (!stock) {
                writer.print("<c:marker val=\"1\"/>");
            }
        }
        // Each group owns three slots of the shared id array; a 3-D line group uses all three.
        int first = getGroupIndex() * 3;
        // For example, group index 1 writes ids 3 and 4, or ids 3, 4 and 5 when it is a 3-D line
        // group.
        int count = is3D() && !stock ? 3 : 2;
        for (int i = first; i < first + count; i++) {
            writer.print("<c:axId val=\"" + axisIds[i] + "\"/>");
        }
    }

    /** stacked, percentStacked or standard, from the group's line record. */
    private String getGrouping() {
        // Any other record type, or a stacked-type record whose stacked flag is off, gives
        // "standard".
        if (getChart().getChartTypeRecord() instanceof StackedTypeRecord) {
            StackedTypeRecord type = (StackedTypeRecord) getChart().getChartTypeRecord();
            if (type.isStacked()) {
                return type.isPercentStacked() ? "percentStacked" : "stacked";
            }
        }
        return "standard";
    }

    private void writeLines(String tag, ChartLines lines) {
        // Absent lines write nothing at all, not even an empty element.
        if (lines == null) {
            return;
        }
        writer.print("<c:" + tag + ">");
        if (lines.getBorder() != null) {
            // Only the border is passed, so the shape properties carry a line but no fill.
            new ChartShapePropertiesWriter(null, null, lines.getBorder(), getChartDataSet(),
                    getChartKind(), getDocument(), writer).write();
        }
        writer.print("</c:" + tag + ">");
    }

    /** Line series carry a marker and a smoothing flag besides the shared children. */
    @Override
    protected void writeSeriesElements(ChartSeries series, int idx, int order) {
        // The calls follow the element order the schema requires inside c:ser, so they must not be
        // reordered.
        writeSeriesText(series);
        writeSeriesFormat(series, order, false);
        writeMarker(series, order);
        writeDataPoints(series, order);
        writeDataLabels(series, idx);
        writeTrendlines(series, idx);
        writeErrorBars(series, idx);
        writeCategories(series, idx);
        writeValues(series, idx);
        // Smoothing is 1 only when the series has a format whose record is enabled; otherwise
        // c:smooth is still written, with 0.
        BubbleRecord options = series.getSeriesFormat() == null ? null
                : series.getSeriesFormat().getFill();
        writer.print("<c:smooth val=\"" + (options != null && options.isEnabled() ? 1 : 0) + "\"/>");
    }
}
