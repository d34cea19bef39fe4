/*
 * Writes the c:-prefixed chart XML for the series of one chart in a chart kind, printing every
 * element straight to the shared PrintWriter inherited from ChartWriterBase. The constructor picks
 * the chart-group tag name from the resolved chart type code. writeSeries then walks the data
 * set's series list and keeps only the series whose chart index matches getSeriesIndex. For each
 * kept series it opens a c:ser and calls writeSeriesElements, which emits name, format, data
 * points, labels, trendlines, error bars, categories and values in a fixed order. Formatting
 * records that are missing or empty are replaced with ChartRecordFactory defaults before
 * ChartShapePropertiesWriter or TextPropertiesWriter prints them, and data goes out either as a
 * formula reference with a cache or as a literal.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.SheetSettings;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.DataLabelSet;
import com.tf.cvcalc.doc.chart.DataPoint;
import com.tf.cvcalc.doc.chart.SeriesAxis;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.Bar3DShapeRecord;
import com.tf.cvcalc.doc.chart.rec.BubbleRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.ErrorBarRecord;
import com.tf.cvcalc.doc.chart.rec.ExplosionRecord;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.cvcalc.doc.chart.rec.MarkerRecord;
import com.tf.cvcalc.doc.chart.rec.NumFmtRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesDataRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesNameRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;
import com.tf.cvcalc.doc.chart.rec.TrendlineRecord;
import com.tf.cvcalc.doc.chart.rec.View3DRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.ChartTypeRecord;
import com.tf.cvcalc.doc.chart.util.ChartDimensionUtils;
import com.tf.cvcalc.doc.chart.util.ChartLabelUtils;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.FillFormat;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * This class writes series for {@link ChartKind} and index.
 */
public class ChartSeriesWriter extends ChartWriterBase {

    /**
     * Stays false until setVaryColors copies the chart type's horizontal flag into it;
     * writeErrorBars reads it through isVaryColors to choose which direction code counts as
     * "minus".
     */
    private boolean varyColors = false;
    /**
     * Source of the workbook palette, the number format table, the sheet settings and the formula
     * context used throughout the writers below.
     */
    private CalcDocument document;
    private ChartObject chart;
    private ImageRenderer imageRenderer;
    /**
     * Supplies the formula converter that getFormulaText uses to turn formula bytes into reference
     * text.
     */
    private FormulaSource context;

    /**
     * The fields are assigned before setTagName because getChartTypeName can reach
     * hasSurfaceViewAngle, which reads the View3D record through getChart(); with chart still null
     * that lookup would fail.
     */
    public ChartSeriesWriter(FormulaSource ctx, ImageRenderer imageRenderer,
                                ChartDataSet dataSet, ChartObject chart,
                                ChartKind kind, CalcDocument document, PrintWriter writer) {
        super(dataSet, kind, writer);
        this.context = ctx;
        this.imageRenderer = imageRenderer;
        this.chart = chart;
        this.document = document;
        setTagName(getChartTypeName(kind, chart));
    }

    /**
     * Prints nothing; the output of this writer comes from writeSeries and the other protected
     * write methods.
     */
    @Override
    protected void writeContent() {

    }

    /**
     * The flag is taken from isHorizontal on the given record, so it only changes when a caller
     * passes a chart type record in.
     */
    protected void setVaryColors(ChartTypeRecord chartType) {
        varyColors = chartType.isHorizontal();
    }

    protected boolean isVaryColors() {
        return varyColors;
    }

    /**
     * Emits one c:ser per matching series; a chart with no matching series produces no output at
     * all.
     */
    protected void writeSeries() {
        ArrayList seriesList = getChartDataSet().getSeriesList();
        int seriesCount = 0;
        // Computed once, before the loop, because it only depends on this chart's position among
        // the chart kinds and not on any series.
        int chartIndex = getSeriesIndex();
        // idx is the position in the full list, including series of other charts, and is what the
        // label, trendline, error-bar and value lookups use; order is used only for c:idx, c:order
        // and the default colour choice.
        for (int idx = 0; idx < seriesList.size(); idx++) {
            ChartSeries series = (ChartSeries) seriesList.get(idx);
            // Example: with four series whose chart indexes are 0, 1, 0, 1 and this chart at index
            // 1, only list positions 1 and 3 are written.
            if (series.getChartIndex() != chartIndex) {
                continue;
            }

            int order = series.getOrder();
            writer.print("<c:ser>");
            // c:idx and c:order both receive the series order, so the two values are always equal
            // here.
            writer.print("<c:idx val=\"" + order + "\"/>");
            writer.print("<c:order val=\"" + order + "\"/>");

            writeSeriesElements(series, idx, order);

            writer.print("</c:ser>");
        }
    }

    /** The children of one c:ser, where idx is the series' position in the list and order its c:order. */
    protected void writeSeriesElements(ChartSeries series, int idx, int order) {
        // Each call prints its own child elements, and together they keep the sequence tx, spPr,
        // dPt, dLbls, trendline, errBars, cat, val; an override must keep that sequence because
        // the chart schema fixes the order of a series' children.
        writeSeriesText(series);
        // The series order, not the list position, picks the default fill colour, and false means
        // an empty fill is replaced by a default one.
        writeSeriesFormat(series, order, false);
        writeDataPoints(series, order);
        writeDataLabels(series, idx);
        writeTrendlines(series, idx);
        writeErrorBars(series, idx);
        writeCategories(series, idx);
        writeValues(series, idx);
    }

    /**
     * Writes c:tx only when a name formula record exists; without one the series gets no name
     * element.
     */
    protected void writeSeriesText(ChartSeries series) {
        FormulaRecord formulaRecord = series.getNameFormula();
        if (formulaRecord == null) {
            return;
        }

        byte[] bs = formulaRecord.getFormulaBytes();
        // With no formula bytes the name is taken as literal text from the name record, and an
        // absent or zero-length name record writes nothing.
        if (bs == null) {
            SeriesNameRecord nameRecord = series.getNameRecord();
            if (nameRecord == null || nameRecord.getLength() == 0)
                return;

            String text = nameRecord.getText();
            // <c:tx>?</c:tx>
            writer.print("<c:tx>");
            writer.print("<c:v>" + (text != null ? XmlUtils.escape(text) : text) + "</c:v>");
            writer.print("</c:tx>");
        } else {
            // Tells the evaluator whether the formula should be evaluated in localized form for
            // this workbook and data set.
            boolean localized = ChartLabelUtils.isFormulaLocalized(document.getWorkbook(), getChartDataSet());
            String[] strings = getChartDataSet().getFormulaEvaluator().evaluate(bs, localized);
            // If the formula cannot be evaluated to strings, no c:tx is written, not even an empty
            // one.
            if (strings == null) {
                return;
            }

            // <c:tx>?</c:tx>
            writer.print("<c:tx>");
            // The evaluated strings become the cache of a c:strRef whose c:f holds the formula
            // text.
            writeStrReference(strings, getFormulaText(bs));
            writer.print("</c:tx>");
        }
    }

    /**
     * Writes a c:dPt for every point index from 0 up to the series point count, plus one extra
     * point for the type that getChartTypeName maps to ofPieChart.
     */
    protected void writeDataPoints(ChartSeries series, int seriesIndex) {
        // In a non-default style a series with no explicit data points writes no c:dPt; in the
        // default style every index is written even with an empty point list, so each point can
        // get its own default colour.
        if (getChart().getProperties().isDefaultStyle() == false) {
            if (series.getDataPoints().size() <= 0) {
                return;
            }
        }

        ArrayList points = series.getDataPoints();
        // The loop bound comes from the series data record, not from the size of the point list,
        // so indexes without a stored DataPoint still produce an element.
        short pointCount = series.getSeriesData().getPointCount();
        // Example: point count 3 with a stored point only for index 1 in non-default style writes
        // three c:dPt; indexes 0 and 2 hold only their c:idx, while index 1 also gets its format.
        for (int dataIndex = 0; dataIndex < pointCount; dataIndex++) {
            DataPoint point = null;
            int explosion = 0;

            writer.print("<c:dPt>");
            writer.print("<c:idx val=\"" + dataIndex + "\"/>");

            // obtain specified DataPoint
            for (int pIndex = 0; pIndex < points.size(); pIndex++) {
                DataPoint dp = (DataPoint) points.get(pIndex);
                // Points carrying a custom label are skipped here, and if several points share the
                // index the last one in the list wins.
                if (dataIndex == dp.getPointRef().getIndex() && dp.getCustomLabel() == null) {
                    point = dp;
                }
            }

            // write bubble 3d
            if (point != null &&
                    XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 11) {
                BubbleRecord bubble = point.getFill();
                if (bubble != null && bubble.is3D()) {
                    writer.print("<c:bubble3D val=\"1\" />");
                }
            }

            // write slice explosion
            if (point != null &&
                    (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 8 ||
                     XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 4)) {
                ExplosionRecord explosionRecord = point.getExplosion();
                if (explosionRecord != null) {
                    writer.print("<c:explosion val =\"" + explosionRecord.getPercent() + "\"/>");
                }
            }

            // write data point format if necessary
            if (point != null || getChart().getProperties().isDefaultStyle()) {
                writeDataPointFormat(series, point, dataIndex, pointCount);
            }

            writer.print("</c:dPt>");
        }

        // For the type named ofPieChart, one more c:dPt is written at index pointCount, one past
        // the last data point.
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 15) {
            int dataIndex = pointCount;
            DataPoint point = null;

            writer.print("<c:dPt>");
            writer.print("<c:idx val=\"" + dataIndex + "\"/>");

            // obtain specified DataPoint
            for (int pIndex = 0; pIndex < points.size(); pIndex++) {
                DataPoint dp = (DataPoint) points.get(pIndex);
                // Unlike the main loop, this lookup does not skip points with a custom label.
                if (dataIndex == dp.getPointRef().getIndex()) {
                    point = dp;
                }
            }

            // Passing a null series sends writeDataPointFormat down its point-only branch, so the
            // series' own format is never used for this extra point.
            writeDataPointFormat(null, point, dataIndex, pointCount + 1);
            writer.print("</c:dPt>");
        }
    }

    /**
     * Chooses the fill, border and shape records for one data point and prints them as spPr. There
     * are three paths: a null series uses only the point, or defaults if it is absent; a
     * non-default style with a point uses the point's records; otherwise the series format is used
     * when there is no point, with per-type fallbacks, and the point's records when there is one.
     */
    protected void writeDataPointFormat(ChartSeries series, DataPoint point, int pointIndex,
            int groupCount) {

        ChartDataSet dataset = getChartDataSet();

        ShapeFormatRecord shapeFormat = null;
        BorderRecord border = null;
        ShapeHolderRecord shapeRecord = null;
        boolean smooth = false;

        // Only the series-format branch changes this value; every other path builds default
        // records with 0, except the no-point default, which passes the point index.
        int neg_color = 0;
        int idx = pointIndex;
        if (series == null) {
            // only a data point format is written
            if (point != null) {
                shapeFormat = point.getShapeFormat();
                border = point.getBorder();
                shapeRecord = point.getShapeHolder();
                smooth = point.isSmooth();

                ShapeHolderRecord shapeHolder = shapeRecord;
                // shape record
                if (shapeHolder != null) {
                    DrawingShape shape = shapeHolder.getShape();
                    FillFormat fillFormat = shape.getFillFormat();
                    // For fill type 0 the drawing shape's foreground colour is converted to the
                    // nearest palette index and written into the shape format record.
                    if (fillFormat.getType() == 0) {
                        // get the color
                        Color color = fillFormat.getForegroundColor().toColor(shape, (int) (fillFormat.getForegroundOpacity() * 255d));
                        int colorIndex = getDocument().getWorkbook().getPalette().findColorIndex(color);
                        if (shapeFormat == null) {
                            shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                                    getChart().getProperties().isDefaultStyle());
                        }
                        // When the point already has a shape format record, that record itself is
                        // changed here rather than a copy.
                        shapeFormat.setFillColorIndex((short) colorIndex);
                        // Clearing the shape record makes the properties writer use the palette
                        // colour in shapeFormat instead of the drawing shape.
                        shapeRecord = null;
                    }
                }
                // shape format record
                else {
                    // Without a shape holder, an empty or absent fill or border falls back to a
                    // default fill picked by the index and a default axis-style border.
                    if (shapeFormat == null || shapeFormat.isEmpty()) {
                        shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                                getChart().getProperties().isDefaultStyle());
                    }
                    if (border == null || border.isEmpty()) {
                        border = ChartRecordFactory.createAxisBorderRecord();
                    }
                }
            } else {
                // With neither series nor point, both the index and the colour argument are the
                // point index, so each extra point gets a distinct default colour.
                shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, pointIndex,
                        getChart().getProperties().isDefaultStyle());
                border = ChartRecordFactory.createAxisBorderRecord();
            }
        } else {
            // A stored point in a non-default style is handled exactly like the point-only path
            // above.
            if (getChart().getProperties().isDefaultStyle() == false && point != null) {
                shapeFormat = point.getShapeFormat();
                border = point.getBorder();
                shapeRecord = point.getShapeHolder();
                smooth = point.isSmooth();

                ShapeHolderRecord shapeHolder = shapeRecord;
                // shape record
                if (shapeHolder != null) {
                    DrawingShape shape = shapeHolder.getShape();
                    FillFormat fillFormat = shape.getFillFormat();
                    if (fillFormat.getType() == 0) {
                        // get the color
                        Color color = fillFormat.getForegroundColor().toColor(shape, (int) (fillFormat.getForegroundOpacity() * 255d));
                        int colorIndex = getDocument().getWorkbook().getPalette().findColorIndex(color);
                        if (shapeFormat == null) {
                            shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                                    getChart().getProperties().isDefaultStyle());
                        }
                        shapeFormat.setFillColorIndex((short) colorIndex);
                        shapeRecord = null;
                    }
                }
                // shape format record
                else {
                    if (shapeFormat == null || shapeFormat.isEmpty()) {
                        shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                                getChart().getProperties().isDefaultStyle());
                    }
                    if (border == null || border.isEmpty()) {
                        border = ChartRecordFactory.createAxisBorderRecord();
                    }
                }
            } else {
                if (point == null) {
                    shapeFormat = series.getSeriesFormat().getShapeFormat();
                    border = series.getSeriesFormat().getBorder();
                    shapeRecord = series.getSeriesFormat().getShapeHolder();
                    smooth = series.getSeriesFormat().isSmooth();
                    // The modulo is guarded because a group count of 0 would otherwise divide by
                    // zero; for example, index 5 with 3 groups gives 2.
                    if (series.getSeriesData().getGroupCount() != 0) {
                        neg_color = idx % series.getSeriesData().getGroupCount();
                    }

                    // special case for 2D line charts
                    if (is3D() == false &&
                            (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 2 ||
                             XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 3)) {
                        // When the series has neither record, the border comes from the
                        // chart-level data point, and if that is missing or empty a default
                        // label-style border is built from the index.
                        if (shapeFormat == null && border == null) {
                            shapeFormat = null;

                            DataPoint dp = getChart().getDataPoint();
                            if (dp != null) {
                                border = dp.getBorder();
                            }
                            if (border == null || border.isEmpty()) {
                                border = ChartRecordFactory.createLabelBorderRecord(idx, neg_color,
                                        getChart().getProperties().isDefaultStyle());
                            }
                        } else {
                            shapeFormat = null;
                            if (border == null || border.isEmpty()) {
                                border = ChartRecordFactory.createLabelBorderRecord(idx, neg_color,
                                        getChart().getProperties().isDefaultStyle());
                            }
                        }
                    } else if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 5) {
                        if (border == null || border.isEmpty()) {
                            border = ChartRecordFactory.createLabelBorderRecord(idx, neg_color, false);
                        }
                        // special line style for this series type, on a copy of the border
                        if (XlsxWriteUtils.getSeriesTypeCode(getChart()) == 26) {
                            shapeFormat = null;
                            border = (BorderRecord) border.clone();
                            border.setPattern((short) 5);
                        }
                    } else {
                        // Every other type gets a default axis border and a default fill chosen by
                        // index and colour offset whenever its own records are absent or empty.
                        if (border == null || border.isEmpty()) {
                            border = ChartRecordFactory.createAxisBorderRecord();
                        }
                        if (shapeFormat == null || shapeFormat.isEmpty()) {
                            shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                                    getChart().getProperties().isDefaultStyle());
                        }
                        if (border == null || border.isEmpty()) {
                            border = ChartRecordFactory.createAxisBorderRecord();
                        }

                    }
                } else {
                    // Reached only in the default style when a stored point exists; the point's
                    // own records take over from the series format.
                    shapeFormat = point.getShapeFormat();
                    border = point.getBorder();
                    shapeRecord = point.getShapeHolder();
                    smooth = point.isSmooth();

                    ShapeHolderRecord shapeHolder = shapeRecord;
                    // shape record
                    if (shapeHolder != null) {
                        DrawingShape shape = shapeHolder.getShape();
                        FillFormat fillFormat = shape.getFillFormat();
                        if (fillFormat.getType() == 0) {
                            // get the color
                            Color color = fillFormat.getForegroundColor().toColor(shape, (int) (fillFormat.getForegroundOpacity() * 255d));
                            int colorIndex = getDocument().getWorkbook().getPalette().findColorIndex(color);
                            if (shapeFormat == null) {
                                shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                                        getChart().getProperties().isDefaultStyle());
                            }
                            shapeFormat.setFillColorIndex((short) colorIndex);
                            shapeRecord = null;
                        }
                    }
                    // shape format record
                    else {
                        if (shapeFormat == null || shapeFormat.isEmpty()) {
                            shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                                    getChart().getProperties().isDefaultStyle());
                        }
                        if (border == null || border.isEmpty()) {
                            border = ChartRecordFactory.createAxisBorderRecord();
                        }
                    }
                }
            }
        }
        // The final records go to a fresh properties writer, which prints the spPr for this point.
        ChartShapePropertiesWriter shapePr = new ChartShapePropertiesWriter(
                getImageRenderer(), shapeFormat, border, dataset, getChartKind(), getDocument(), writer);

        // The record's smooth flag is passed on to the properties writer as setShadowEnabled.
        if (smooth == true) {
            shapePr.setShadowEnabled(true);
        }
        shapePr.setShapeRecord(shapeRecord);
        shapePr.write();
    }

    /**
     * Resolves the chart index carried by the series of this chart.
     *
     * @return the chart index of this chart's series
     */
    protected int getSeriesIndex() {
        // Returns the chart's position in its own kind's chart list, offset by the number of
        // charts in kind 0 when this writer is not for group 0.
        int seriesIndex = 0;
        // In group 0, if the chart is not found in the list, the method falls through and returns
        // 0.
        if (getGroupIndex() == 0) {
            ArrayList list = getChartKind().getChartObjects();
            for (int idx = 0; idx < list.size(); idx++) {
                if (((ChartObject) list.get(idx)).equals(getChart())) {
                    return seriesIndex + idx;
                }
            }
        } else {
            // Example: kind 0 holds 2 charts and this chart is at position 1 in its own kind, so
            // the index is 2 + 1 = 3; if the chart is not found, only the 2 is returned.
            seriesIndex = getChartDataSet().getChartKind(0).getChartObjects().size();
            ArrayList list = getChartKind().getChartObjects();
            for (int idx = 0; idx < list.size(); idx++) {
                if (((ChartObject) list.get(idx)).equals(getChart())) {
                    seriesIndex += idx;
                    break;
                }
            }
        }
        return seriesIndex;
    }

    /**
     * Prints the series-level spPr; idx is the series order as passed from writeSeriesElements and
     * is used to pick default colours.
     */
    protected void writeSeriesFormat(ChartSeries series, int idx, boolean isHeterogeneous) {
        ChartDataSet dataset = getChartDataSet();
        ShapeFormatRecord shapeFormat = series.getSeriesFormat().getShapeFormat();
        BorderRecord border = series.getSeriesFormat().getBorder();
        ShapeHolderRecord shapeRecord = series.getSeriesFormat().getShapeHolder();
        boolean smooth = series.getSeriesFormat().isSmooth();
        int neg_color = 0;
        // The colour offset is idx modulo the group count, and stays 0 when the group count is 0.
        if (series.getSeriesData().getGroupCount() != 0) {
            neg_color = idx % series.getSeriesData().getGroupCount();
        }

        // A heterogeneous caller keeps an empty or absent fill unchanged, which can leave it null,
        // while the border is always defaulted.
        if (isHeterogeneous == false && (shapeFormat == null || shapeFormat.isEmpty())) {
            shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                    getChart().getProperties().isDefaultStyle());
        }
        if (border == null || border.isEmpty()) {
            border = ChartRecordFactory.createAxisBorderRecord();
        }

        ChartShapePropertiesWriter shapePr = new ChartShapePropertiesWriter(
                getImageRenderer(), shapeFormat, border, dataset, getChartKind(), getDocument(), writer);
        // As in writeDataPointFormat, the smooth flag is passed on as setShadowEnabled.
        if (smooth == true) {
            shapePr.setShadowEnabled(true);
        }
        shapePr.setShapeRecord(shapeRecord);
        shapePr.write();
    }

    /**
     * Writes c:marker only when XlsxWriteUtils.isSeriesEnabled accepts the chart; otherwise the
     * method prints nothing.
     */
    protected void writeMarker(ChartSeries series, int idx) {
        int neg_color = 0;
        if (XlsxWriteUtils.isSeriesEnabled(getChart())) {
            String markerSymbol = "none";
            int markerSize = 5;

            MarkerRecord marker = XlsxWriteUtils.resolveMarkerFormat(getChartDataSet(), getChart(), series);
            // A full marker is written when the marker is missing, hidden or of a non-zero type; a
            // visible marker of type 0 produces only the symbol none.
            if (marker == null || marker.isHidden() || marker.getMarkerType() != 0) {
                ShapeFormatRecord shapeFormat = series.getSeriesFormat().getShapeFormat();
                BorderRecord border = series.getSeriesFormat().getBorder();
                if (series.getSeriesData().getGroupCount() != 0) {
                    neg_color = idx % series.getSeriesData().getGroupCount();
                }

                // A fresh default is used when the series has no fill; otherwise a copy is taken,
                // so the marker's colour changes below never reach the series record.
                if (shapeFormat == null || shapeFormat.isEmpty()) {
                    shapeFormat = ChartRecordFactory.createSecondaryRecord(idx, neg_color,
                            getChart().getProperties().isDefaultStyle());
                } else {
                    // A copy, so that the marker colours do not change the series' own fill.
                    shapeFormat = (ShapeFormatRecord) shapeFormat.clone();
                }

                if (border == null || border.isEmpty()) {
                    border = ChartRecordFactory.createLabelBorderRecord(idx, neg_color, false);
                } else {
                    // The series border is cloned and its pattern and weight reset to 0, so the
                    // marker outline is derived without touching the series line.
                    border = (BorderRecord) series.getSeriesFormat().getBorder().clone();
                    border.setPattern((short) 0);
                    border.setWeight((short) 0);
                }

                markerSymbol = XlsxWriteUtils.toMarkerSymbol(marker, idx);
                // Only a present, visible marker overrides the colours: its background becomes the
                // fill index and its foreground the border colour.
                if (marker != null && marker.isHidden() == false) {
                    shapeFormat.setFillColorIndex(marker.getBackgroundColor());
                    border.setColorIndex(marker.getForegroundColor());
                }

                if (marker != null) {
                    // The stored size is divided by 20; for example, 100 becomes 5 and 160 becomes
                    // 8, while 30 (giving 1) or 1500 (giving 75) falls outside 2 to 72 and is
                    // reset to 5.
                    markerSize = marker.getSize() / 20;
                    if (markerSize < 2 || markerSize > 72) {
                        markerSize = 5;
                    }
                }
                // For the "x" symbol the fill pattern is set to 0 on the copied fill.
                if (markerSymbol.equals("x")) {
                    shapeFormat.setPattern((short) 0);
                }

                writer.print("<c:marker>");
                writer.print("<c:symbol val=\"" + markerSymbol + "\"/>");
                writer.print("<c:size val=\"" + markerSize + "\"/>");

                // write its shapeproperty
                ChartShapePropertiesWriter shapePr = new ChartShapePropertiesWriter(
                        null, shapeFormat, border, getChartDataSet(), getChartKind(), getDocument(), writer);
                shapePr.write();
                writer.print("</c:marker>");
            } else {
                writer.print("<c:marker>");
                writer.print("<c:symbol val=\"none\"/>");
                writer.print("</c:marker>");
            }
        }
    }

    /**
     * An index of -1 asks ChartLabelUtils about the series as a whole; point indexes ask about
     * single points.
     */
    protected void writeDataLabels(ChartSeries series, int idx) {
        ChartDataSet dataset = getChartDataSet();
        // Without a series-level label, only points that have their own label get a c:dLbl, and no
        // c:dLbls is written at all when none of them do.
        if (ChartLabelUtils.hasLabel(dataset, idx, -1) == false) {
            // The per-point scan is bounded by the series' group count, not by its point count.
            short pointCount = series.getSeriesData().getGroupCount();
            boolean flag = false;
            for (int pIndex = 0; pIndex < pointCount; pIndex++) {
                if (ChartLabelUtils.hasLabel(dataset, idx, pIndex)) {
                    flag = true;
                    break;
                }
            }

            // if labels present
            if (flag) {
                writer.print("<c:dLbls>");
                for (int pIndex = 0; pIndex < pointCount; pIndex++) {
                    if (ChartLabelUtils.hasLabel(dataset, idx, pIndex)) {
                        writer.print("<c:dLbl>");
                        writer.print("<c:idx val=\"" + pIndex + "\"/>");
                        writeDataLabel(series, idx, pIndex);
                        // The separator is read before the flags are printed, but it is always
                        // written last, after them.
                        String separator = ChartLabelUtils.getSeparator(dataset, idx, pIndex);
                        // write label items
                        if (ChartLabelUtils.isShowLegendKey(dataset, idx, pIndex)) {
                            writer.print("<c:showLegendKey val=\"1\"/>");
                        }
                        if (ChartLabelUtils.isShowVal(dataset, idx, pIndex)) {
                            writer.print("<c:showVal val=\"1\"/>");
                        }
                        if (ChartLabelUtils.isShowCatName(dataset, idx, pIndex)) {
                            writer.print("<c:showCatName val=\"1\"/>");
                        }
                        if (ChartLabelUtils.isShowSerName(dataset, idx, pIndex)) {
                            writer.print("<c:showSerName val=\"1\"/>");
                        }
                        if (ChartLabelUtils.isShowPercent(dataset, idx, pIndex)) {
                            writer.print("<c:showPercent val=\"1\"/>");
                        }
                        if (ChartLabelUtils.isShowBubbleSize(dataset, idx, pIndex)) {
                            writer.print("<c:showBubbleSize val=\"1\"/>");
                        }
                        // write label separator
                        writer.print("<c:separator>" + XmlUtils.escape(separator) + "</c:separator>");
                        writer.print("</c:dLbl>");
                    }
                }
                // After the per-point entries, the c:dLbls block closes with c:delete val 1.
                writer.print("<c:delete val=\"1\"/>");
                writer.print("</c:dLbls>");
            }
        } else {
            writer.print("<c:dLbls>");
            // When the series shows percentages, the label number format is fixed to "0%" and is
            // not linked to the source.
            if (ChartLabelUtils.isShowPercent(dataset, idx, -1)) {
                writer.print("<c:numFmt formatCode=\"0%\" sourceLinked=\"0\"/>");
            }
            writeDataLabel(series, idx, -1);
            if (ChartLabelUtils.hasLabel(dataset, idx, -1)) {
                String separator = ChartLabelUtils.getSeparator(dataset, idx, -1);
                // write label items
                if (ChartLabelUtils.isShowLegendKey(dataset, idx, -1)) {
                    writer.print("<c:showLegendKey val=\"1\"/>");
                }
                if (ChartLabelUtils.isShowVal(dataset, idx, -1)) {
                    writer.print("<c:showVal val=\"1\"/>");
                }
                if (ChartLabelUtils.isShowCatName(dataset, idx, -1)) {
                    writer.print("<c:showCatName val=\"1\"/>");
                }
                if (ChartLabelUtils.isShowSerName(dataset, idx, -1)) {
                    writer.print("<c:showSerName val=\"1\"/>");
                }
                if (ChartLabelUtils.isShowPercent(dataset, idx, -1)) {
                    writer.print("<c:showPercent val=\"1\"/>");
                }
                if (ChartLabelUtils.isShowBubbleSize(dataset, idx, -1)) {
                    writer.print("<c:showBubbleSize val=\"1\"/>");
                }
                // write label separator
                writer.print("<c:separator>" + XmlUtils.escape(separator) + "</c:separator>");
            }
            writer.print("</c:dLbls>");
        }
    }

    /**
     * Prints the spPr and txPr of one label; when XlsxWriteUtils finds no label info for the
     * series and point, nothing is written.
     */
    private void writeDataLabel(ChartSeries series, int idx, int pIndex) {
        ChartDataSet dataset = getChartDataSet();
        DataLabelInfo info = XlsxWriteUtils.getChartDataPoint(dataset, idx, pIndex, false);
        if (info != null) {
            ShapeFormatRecord shapeFormat = null;
            BorderRecord border = null;

            DataLabelSet labelSet = info.getFrame();
            DataLabelRecord textRecord = info.getTextFormat();

            ShapeHolderRecord shapeRecord = null;
            boolean smooth = false;

            // A label frame supplies its own fill, border, shape holder and shadow flag, and any
            // empty or missing fill or border is replaced with a default fill and a title-style
            // border.
            if (labelSet != null) {
                shapeFormat = labelSet.getShapeFormat();
                border = labelSet.getBorder();

                shapeRecord = labelSet.getShapeHolder();
                smooth = labelSet.hasShadow();

                if (shapeFormat == null || shapeFormat.isEmpty()) {
                    shapeFormat = ChartRecordFactory.createDefaultRecord();
                }
                if (border == null || border.isEmpty()) {
                    border = ChartRecordFactory.createTitleBorderRecord();
                }
            } else {
                // Without a frame, both records start null, so this branch always uses the default
                // fill and title-style border.
                if (shapeFormat == null || shapeFormat.isEmpty()) {
                    shapeFormat = ChartRecordFactory.createDefaultRecord();
                }
                if (border == null || border.isEmpty()) {
                    border = ChartRecordFactory.createTitleBorderRecord();
                }
            }

            // Write shape property
            ChartShapePropertiesWriter shapePr = new ChartShapePropertiesWriter(
                    getImageRenderer(), shapeFormat, border, dataset, getChartKind(), getDocument(), writer);
            // The frame's shadow flag turns on the shadow in the properties writer.
            if (smooth == true) {
                shapePr.setShadowEnabled(true);
            }
            shapePr.setShapeRecord(shapeRecord);
            shapePr.write();
            // write text property
            TextPropertiesWriter written = new TextPropertiesWriter("txPr", null, textRecord,
                    getDocument(), getChartDataSet(), getChartKind(), writer);
            written.write();
        }
    }

    /**
     * Write tags for trendlines if necessary.
     *
     * @param idx The index of the series.
     */
    protected void writeTrendlines(ChartSeries series, int idx) {
        // Trendlines are taken from the data set's separate trendline series list and matched to
        // this series by appliesTo with the list position.
        ArrayList trendLines = getChartDataSet().getTrendlineSeries();
        // Nothing is written when there are no trendline series or when the chart is 3D.
        if (trendLines.size() == 0 | is3D()) {
            return;
        }

        // find trendlines which belong to this series
        for (int sIndex = 0; sIndex < trendLines.size(); sIndex++) {
            ChartSeries tSeries = (ChartSeries) trendLines.get(sIndex);
            // Several trendline series can apply to the same index, and each one gets its own
            // c:trendline.
            if (tSeries.appliesTo(idx)) {
                String trendlinetype = "linear";
                TrendlineRecord trendline = tSeries.getTrendline();
                byte type = trendline.getType();
                // The type byte is used twice: here for the type name and again below to choose
                // between c:order and c:period.
                trendlinetype = getTrendlineType(trendline, type);
                writer.print("<c:trendline>");
                // write trendline name
                writeTrendlineName(tSeries);
                // write trendline format
                writeTrendlineFormat(tSeries);
                //type
                writer.print("<c:trendlineType val=\"" + trendlinetype + "\"/>");
                // order or period
                writeTrendlineOrder(type, trendline);
                // display r-square
                writeDispRSqr(trendline);
                // display equation
                writeDispEq(trendline);
                // get data label
                writeTrendlineLabel(trendline);
                // forward, backward
                writeTrendlineForecast(trendline);
                writer.print("</c:trendline>");
            }
        }

    }

    /**
     * Write forward and backward.
     *
     * @param trendline The trendline record.
     */
    private void writeTrendlineForecast(TrendlineRecord trendline) {
        // Writes both values exactly as stored in the record, including zero.
        if (trendline != null) {
            writer.print("<c:forward val=\"" + trendline.getForward() + "\"/>");
            writer.print("<c:backward val=\"" + trendline.getBackward() + "\"/>");
        }
    }

    /**
     * set the order or period.
     *
     * @param type The type of trendline.
     * @param trendline The trendline record.
     */
    private void writeTrendlineOrder(int type, TrendlineRecord trendline) {
        byte order = trendline.getOrder();
        // Only values from 2 to 6 are written; for example, type 0 with order 3 writes c:order 3,
        // while order 1 writes nothing and is reported as "linear" by getTrendlineType.
        if (type == 0 && order >= 2 && order <= 6) {
            writer.print("<c:order val=\"" + order + "\"/>");
        } else if (type == 4 && order >= 2 && order <= 6) {
            writer.print("<c:period val=\"" + order + "\"/>");
        }
    }

    /**
     * Returns trendline type by the trendline type code.
     *
     * @param trendline The trendline record.
     * @param type The type code of the trendline.
     */
    private String getTrendlineType(TrendlineRecord trendline, int type) {
        // Codes 0 to 4 are mapped, and any other code leaves the result null.
        String trendLineType = null;
        switch (type) {
        case 0:
            // Code 0 covers both linear and polynomial trendlines, separated by the stored order:
            // exactly 1 means linear.
            if (trendline.getOrder() == 1) {
                trendLineType = "linear";
            } else {
                trendLineType = "poly";
            }
            break;
        case 1:
            trendLineType = "exp";
            break;
        case 2:
            trendLineType = "log";
            break;
        case 3:
            trendLineType = "power";
            break;
        case 4:
            trendLineType = "movingAvg";
            break;
        }
        return trendLineType;
    }

    /**
    * Writes the trendline name if the series has one.
    *
    * @param tSeries The trendline series.
    */
    private void writeTrendlineName(ChartSeries tSeries) {
        String name = null;
        SeriesNameRecord nameRecord = tSeries.getNameRecord();
        // No c:name is written when the trendline has no name record or that record has no text.
        if (nameRecord != null) {
            name = nameRecord.getText();

            if (name != null) {
                writer.print("<c:name>" + XmlUtils.escape(name) + "</c:name>");
            }
        }
    }

    /**
     * Writes shape and border settings for trendline.
     *
     * @param tSeries The trendline series to write.
     */
    private void writeTrendlineFormat(ChartSeries tSeries) {
        ShapeFormatRecord shapeFormat = tSeries.getSeriesFormat().getShapeFormat();
        BorderRecord border = tSeries.getSeriesFormat().getBorder();
        // An empty fill is dropped entirely rather than defaulted, so the trendline is described
        // by its border alone.
        if (shapeFormat == null || shapeFormat.isEmpty()) {
            shapeFormat = null;
        }
        if (border == null || border.isEmpty()) {
            // A missing or empty border falls back to the default axis-style border.
            border = ChartRecordFactory.createAxisBorderRecord();
        }

        // write shape property
        ChartShapePropertiesWriter shapeWriter = new ChartShapePropertiesWriter(
                null, shapeFormat, border, getChartDataSet(), getChartKind(), getDocument(), writer);
        shapeWriter.write();
    }

    private void writeDispRSqr(TrendlineRecord trendline) {
        if (trendline.isDispRSquared()) {
            writer.print("<c:dispRSqr val=\"1\"/>");
        }
    }

    private void writeDispEq(TrendlineRecord trendline) {
        // The equation flag controls both this element and the trendline label written by
        // writeTrendlineLabel.
        if (trendline.isDispEq()) {
            writer.print("<c:dispEq val=\"1\"/>");
        }
    }

    private void writeTrendlineLabel(TrendlineRecord trendline) {
        // The label exists only to carry a number format, and is written only when the equation is
        // shown.
        if (trendline.isDispEq()) {
            String format = "General";
            int sourceLink = 0;
            ChartDataSet dataset = getChartDataSet();
            // The format comes from the series axis of the last chart kind in the data set, not
            // from the kind being written.
            SeriesAxis valAxis = dataset.getChartKind(dataset.getChartKinds().size() - 1).getSeriesAxis();
            if (valAxis != null) {
                NumFmtRecord numfmt = valAxis.getNumFmtRecord();
                if (numfmt != null) {
                    // Any failure in the format lookup, including a missing format, leaves the
                    // format at "General".
                    try {
                        NumberFormat numformat = (NumberFormat) getDocument()
                                .getWorkbook()
                                .getFormatTable()
                                .getFormat(numfmt.getFormatIndex());
                        format = numformat.getFormatCode();
                    } catch (Exception e) {
                    }
                }
            }
            writer.print("<c:trendlineLbl>");//begin of trendline label
            writer.print("<c:layout/>");
            writer.print("<c:numFmt formatCode=\"" + XmlUtils.escape(format)
                    + "\" sourceLinked=\"" + sourceLink + "\"/> "); //number format
            writer.print("</c:trendlineLbl>");
        }
    }

    protected void writeErrorBars(ChartSeries series, int idx) {

        // Error bars are held in a separate error-bar series list and matched to this series with
        // appliesTo on the list position.
        ArrayList errorBars = getChartDataSet().getErrorBarSeries();
        ArrayList list = new ArrayList(errorBars.size());

        String errBarType = null;
        String errValType = null;

        if (errorBars.size() == 0) {
            return;
        }

        // find errorbar which belong to this series
        for (int sIndex = 0; sIndex < errorBars.size(); sIndex++) {
            ChartSeries eSeries = (ChartSeries) errorBars.get(sIndex);
            if (eSeries.appliesTo(idx)) {
                list.add(eSeries);
            }
        }

        // The direction is computed before the empty check; with no matching entries it is 3,
        // which has no case, and the method returns just below.
        byte direction = getErrorBarDirection(list, isVaryColors());
        switch (direction) {
        case 0:
            errBarType = "both";
            break;
        case 1:
            errBarType = "plus";
            break;
        case 2:
            errBarType = "minus";
            break;
        }

        if (list.size() == 0)
            return;
        // Only the first matching entry supplies the value type, value, end cap and format, even
        // when two entries combine into "both".
        ErrorBarRecord errorBar = ((ChartSeries) list.get(0)).getErrorBar();
        double errValue = errorBar.getValue();

        // Codes 1 to 5 map to value types; any other code leaves errValType null.
        switch (errorBar.getType()) {
        case 1:
            errValType = "percentage";
            break;
        case 2:
            errValType = "fixedVal";
            break;
        case 3:
            errValType = "stdDev";
            break;
        case 4:
            errValType = "cust";
            break;
        case 5:
            errValType = "stdErr";
            break;
        }
        writer.print("<c:errBars>");
        writer.print("<c:errBarType val=\"" + errBarType + "\"/>");
        writer.print("<c:errValType val=\"" + errValType + "\"/>");
        // The end-cap element is written only to switch end caps off.
        if (errorBar.hasEndCap() == false) {
            writer.print("<c:noEndCap val=\"1\"/>");
        }
        // The value is printed with Java's double formatting, so 5 becomes "5.0".
        writer.print("<c:val val=\"" + errValue + "\"/>");
        writeErrorBarFormat((ChartSeries) list.get(0));
        writer.print("</c:errBars>");
    }

    private void writeErrorBarFormat(ChartSeries series) {
        ShapeFormatRecord shapeFormat = series.getSeriesFormat().getShapeFormat();
        BorderRecord border = series.getSeriesFormat().getBorder();

        if (shapeFormat == null || shapeFormat.isEmpty()) {
            shapeFormat = null;
        }
        if (border == null || border.isEmpty()) {
            border = ChartRecordFactory.createAxisBorderRecord();
        }
        // write shape property
        ChartShapePropertiesWriter shapePr = new ChartShapePropertiesWriter(
                null, shapeFormat, border, getChartDataSet(), getChartKind(), getDocument(), writer);
        shapePr.write();
    }

    /**
     * returns type of error bar (0 both, 1 plus, 2 minus, 3 none).
     * 
     * @param list The list of all error bars
     * @param varyColors the vary colors flag of the chart group.
     */
    public byte getErrorBarDirection(ArrayList list, boolean varyColors) {
        // An empty list gives 3 (none), and exactly two entries give 0 (both), whatever their own
        // directions are.
        if (list.size() == 0)
            return 3;

        if (list.size() == 2) {
            return 0;
        } else if (varyColors) {
            if (((ChartSeries) list.get(0)).getErrorBar().getDirection() == 2) {
                return 2;
            } else {
                return 1;
            }
        }
        if (((ChartSeries) list.get(0)).getErrorBar().getDirection() == 4) {
            return 2;
        } else {
            return 1;
        }

    }

    protected void writeCategories(ChartSeries series, int idx) {
        // Categories are written only when the kind has axis info but no category axis record.
        if (getChartKind().getAxisInfo() != null && getChartKind().getAxisInfo().getCategoryAxis() == null) {
            writeReference(series, idx, "cat");
        }
    }

    protected void writeValues(ChartSeries series, int idx) {
        writeNumericSeries(series, idx, "val");
    }

    // category strref | numref
    protected void writeReference(ChartSeries series, int idx, String parentTag) {
        // Both the category formula and the series data record are required; without either one,
        // no category element is written.
        SeriesDataRecord data = series.getSeriesData();
        FormulaRecord formula = series.getCategoryFormula();
        if (formula == null || data == null) {
            return;
        }

        // Data type 1 writes the categories as numbers and data type 3 writes them as strings; any
        // other type writes nothing.
        short type = data.getDataType();
        byte[] bs = formula.getFormulaBytes();
        // numref
        if (type == 1) {
            // Category numbers come from getNumericValues with true and series values with false,
            // and both are indexed by list position.
            writeNumData(parentTag, getChartDataSet().getNumericValues(idx, true), bs, formula.getFormatIndex());
        }
        // strref
        else if (type == 3) {
            String[] strings = getChartDataSet().getStringValues(idx, false, getDocument().getWorkbook());
            // Null strings write no element, so the parent tag is never left empty.
            if (strings == null) {
                return;
            }

            writer.print("<c:" + parentTag + ">");
            // Without formula bytes the strings are written as a literal; with them, as a
            // reference with its cache.
            if (bs == null) {
                writeStrLiteral(strings);
            } else {
                writeStrReference(strings, getFormulaText(bs));
            }
            writer.print("</c:" + parentTag + ">");
        }
    }

    // y-val | bubbleSize numref
    protected void writeNumericSeries(ChartSeries series, int idx, String parentTag) {
        FormulaRecord formula = series.getValueFormula();
        if (formula == null) {
            return;
        }
        byte[] bs = formula.getFormulaBytes();

        // The value formula's own format index is used as the number format of the points.
        writeNumData(parentTag, getChartDataSet().getNumericValues(idx, false), bs, formula.getFormatIndex());
    }

    protected void writeNumData(String parent, Double[] values, byte[] bs, short format) {
        // Null values write nothing, not even the parent tag.
        if (values == null)
            return;

        writer.print("<c:" + parent + ">");
        if (bs == null) {
            writeNumLiteral(values, format);
        } else {
            writeNumReference(values, format, getFormulaText(bs));
        }
        writer.print("</c:" + parent + ">");
    }

    /**
     * Converts formula bytes into reference text relative to the sheet's formula row and column.
     * Any exception, including a failed conversion, yields "#REF!", and the result is XML-escaped.
     */
    private String getFormulaText(byte[] bs) {
        String formula = null;
        try {
            SheetSettings s = getDocument().getSheetSettings();
            formula = getContext()
                    .getFormula()
                    .toText((byte) 0x6A,
                            bs,
                            getDocument().getFormulaContext(),
                            s.getFormulaRow(),
                            s.getFormulaCol()).replaceFirst("=", "");

        } catch (Exception e) {
            formula = "#REF!";
        }

        return XmlUtils.escape(formula);
    }

    // numLiteral
    private void writeNumLiteral(Double[] values, short format) {
        writer.print("<c:numLit>");
        writeNumPoints(values, format);
        writer.print("</c:numLit>");
    }

    // numref
    private void writeNumReference(Double[] values, short format, String formula) {
        // write formula
        writer.print("<c:numRef>");
        writer.print("<c:f>" + formula + "</c:f>");
        // When the formula text is "#REF!", c:f is still written but the cache is left out.
        if (!"#REF!".equals(formula)) {
            writeNumCache(values, format);
        }
        writer.print("</c:numRef>");
    }

    private void writeNumCache(Double[] values, short format) {
        writer.print("<c:numCache>");
        writeNumPoints(values, format);
        writer.print("</c:numCache>");
    }

    /**
     * The point count is the full array length, including null entries.
     */
    private void writeNumPoints(Double[] values, short format) {
        String formatCode = "General";
        // The format is looked up in the workbook format table, and any failure falls back to
        // "General".
        try {
            NumberFormat numffmt = (NumberFormat) getDocument().getWorkbook().getFormatTable().getFormat(format);
            formatCode = numffmt.getFormatCode();
        } catch (Exception e) {
        }

        // format code
        writer.print("<c:formatCode>" + XmlUtils.escape(formatCode) + "</c:formatCode>");
        // point count
        writer.print("<c:ptCount val=\"" + values.length + "\"/>");

        // numvalues
        for (int idx = 0; idx < values.length; idx++) {
            // A null value writes no point; its index is still counted in ptCount.
            if (values[idx] == null)
                continue;
            // Example: values {1.0, null, 3.0} give ptCount 3 and points with idx 0 and 2 only, so
            // each index still matches its array position.
            writer.print("<c:pt idx=\"" + idx + "\">");
            // Each value is printed with Double's string form; for example, ten million appears as
            // "1.0E7".
            writer.print("<c:v>" + values[idx] + "</c:v>");
            writer.print("</c:pt>");
        }
    }

    // strLiteral
    private void writeStrLiteral(String[] strings) {
        writer.print("<c:strLit>");
        writeStrPoints(strings);
        writer.print("</c:strLit>");
    }

    // strref
    private void writeStrReference(String[] strings, String formula) {
        writer.print("<c:strRef>");
        writer.print("<c:f>" + formula + "</c:f>");
        // As with numbers, a "#REF!" formula keeps c:f but drops the cache.
        if (!"#REF!".equals(formula)) {
            writeStrCache(strings);
        }
        writer.print("</c:strRef>");
    }

    private void writeStrCache(String[] strings) {
        writer.print("<c:strCache>");
        writeStrPoints(strings);
        writer.print("</c:strCache>");
    }

    private void writeStrPoints(String[] strings) {
        // point count
        writer.print("<c:ptCount val=\"" + strings.length + "\"/>");

        // string values
        for (int idx = 0; idx < strings.length; idx++) {
            // Null strings are skipped but still counted in ptCount, so the remaining indexes keep
            // their array positions.
            if (strings[idx] == null)
                continue;
            writer.print("<c:pt idx=\"" + idx + "\">");
            writer.print("<c:v>" + XmlUtils.escape(strings[idx]) + "</c:v>");
            writer.print("</c:pt>");
        }
    }

    /**
     * Only a 3D chart gets shape names other than "box"; the shape type picks a family, and the
     * alternate flag picks the rounded form (cylinder, cone, coneToMax) over the flat one (box,
     * pyramid, pyramidToMax).
     */
    private String getShapeName(Bar3DShapeRecord shape) {
        byte type = shape.getShapeType();
        boolean flag = shape.isAlternate();
        if (is3D()) {
            if (type == 0) {
                if (flag == true) {
                    return "cylinder";
                } else {
                    return "box";
                }
            } else if (type == 1) {
                if (flag == true) {
                    return "cone";
                } else {
                    return "pyramid";
                }
            } else if (type == 2) {
                if (flag == true) {
                    return "coneToMax";
                } else {
                    return "pyramidToMax";
                }
            } else {
                // Shape types other than 0, 1 and 2 fall back to "box".
                return "box";
            }
        } else {
            return "box";
        }
    }

    protected void writeShape() {

        ChartObject sChart = getChart();
        DataPoint point = sChart.getDataPoint();
        // The shape element is skipped for 2D charts, for charts without a chart-level data point,
        // and for the type named pieChart.
        if (point == null || is3D() == false || XlsxWriteUtils.resolveChartType(sChart, getChartKind()) == 4) {
            return;
        }

        Bar3DShapeRecord shape = point.getBar3DShape();

        // write the bar shape
        if (shape != null) {
            writer.print("<c:shape val=\"" + getShapeName(shape) + "\"/>");
        }
    }

    private String getChartTypeName(ChartKind kind, ChartObject sChart) {
        String name = "unknownChart";

        // This code selects the XML tag of the whole chart group and is stored by the constructor
        // through setTagName.
        byte id = XlsxWriteUtils.resolveChartType(sChart, kind);
        // For code 17 the chart group's own code is used instead, and if that code is 17 or 99
        // too, the chart's default type is used.
        if (id == 17) {
            byte temp = XlsxWriteUtils.getChartGroupCode(getChartDataSet(), kind, sChart);
            if (temp == 17 || temp == 99) {
                id = sChart.getDefaultType();
            } else {
                id = temp;
            }
        }

        switch (id) {
        case 0:
        // Paired codes share one tag and differ only in 2D versus 3D, which is decided by is3D on
        // the whole data set.
        case 1:
            name = (is3D() == false) ? "barChart" : "bar3DChart";
            break;

        case 2:
        case 3:
            name = (is3D() == false) ? "lineChart" : "line3DChart";
            break;

        case 6:
        case 7:
            name = (is3D() == false) ? "areaChart" : "area3DChart";
            break;

        case 4:
            name = (is3D() == false) ? "pieChart" : "pie3DChart";
            break;

        case 8:
            name = "doughnutChart";
            break;

        case 5:
            name = "scatterChart";
            break;

        case 11:
            name = "bubbleChart";
            break;

        case 9:
        case 14:
            name = "radarChart";
            break;

        case 48:
        case 49:
        case 50:
        case 51:
            name = "stockChart";
            break;

        // A surface chart becomes surface3DChart only when it is 3D and its view is rotated away
        // from the default angles.
        case 10:
            name = (hasSurfaceViewAngle() == false) ? "surfaceChart" : "surface3DChart";
            break;

        case 15:
            name = "ofPieChart";
            break;

        // Unmapped codes produce the tag "unknownChart".
        default:
            name = "unknownChart";
        }
        return name;
    }

    /**
     * Returns true if 3D effects should be visible across the chart. Otherwise returns false.
     *
     * @return true if 3D effects should be visible across the chart. Otherwise returns false.
     */
    protected boolean is3D() {
        // The 3D decision is taken from the data set as a whole, so every chart kind written from
        // it gets the same answer.
        return ChartDimensionUtils.isThreeDimensional(getChartDataSet());
    }

    /**
     * Returns true if the chart is 3D and its view is rotated away from the default angles.
     *
     * @return true if the view rotation differs from the default. Otherwise returns false.
     */
    protected boolean hasSurfaceViewAngle() {
        // A 2D chart returns false without reading the View3D record.
        if (is3D() == false) {
            return false;
        } else {
            View3DRecord view3D = getChart().getView3D();
            // Example: a Y rotation of 0 with an X rotation of 90 returns false; any other Y, or
            // any X other than 90, returns true.
            return (view3D.getRotationY() != 0 || view3D.getRotationX() != 90);
        }
    }

    protected CalcDocument getDocument() {
        return document;
    }

    protected ChartObject getChart() {
        return chart;
    }

    protected ImageRenderer getImageRenderer() {
        return imageRenderer;
    }

    /**
     * Within this class, only getFormulaText reads this value.
     */
    protected FormulaSource getContext() {
        return context;
    }
}
