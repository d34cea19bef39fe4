/*
 * Writes a chart-type body whose elements vary with the type code from
 * XlsxWriteUtils.resolveChartType. Codes 9 and 14 get radarStyle, and code 5 gets scatterStyle and
 * smoothing. Code 11 can get varyColors, and every code other than 5, 9 and 14 gets bubble size,
 * bubble scale, negative-bubble and bubble3D elements. writeSeries is overridden to print one ser
 * element for each series belonging to this writer's series index, calling the per-series writers
 * in a fixed order. Two axis IDs are always printed, read from the constructor's array at three
 * slots per group.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.DataPoint;
import com.tf.cvcalc.doc.chart.rec.BubbleRecord;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.BubbleTypeRecord;

import java.io.PrintWriter;
import java.util.ArrayList;

public class BubbleChartExporter extends ChartSeriesWriter {
    
    public BubbleChartExporter(FormulaSource formulaSource, ImageRenderer imageRenderer, 
            int[] axisIds, ChartDataSet dataSet, ChartObject chart,
            ChartKind xclkind, CalcDocument document, PrintWriter writer) {
        super(formulaSource, imageRenderer, dataSet, chart, xclkind, document, writer);
        
        this.axisIds = axisIds;
    }
    
    /**
     * @see com.tf.calc.ctrl.filter.xlsx.write.ChartSeriesWriter#writeContent()
     */
    @Override
    protected void writeContent() {
        writeRadarStyleOrNone();
        writeScatterStyle();
        writeVaryColors();
        writeSeries();
        writeBubbleScale();
        writeShowNegBubbles();
        writeAxisIds();
    }

    private void writeVaryColors() {
        // Besides the default style, varyColors needs type code 11; any other code returns before
        // the style is checked.
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) != 11)
            return;
        
        if (getChart().getProperties().isDefaultStyle() == true)
            writer.print(" <c:varyColors val=\"1\"/>");
    }
    
    private void writeRadarStyleOrNone() {
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 9
               || XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 14) {
            String radarStyle = "standard";
            ChartObject chart = getChart();
            
            if (chart != null) {
                // Label type codes 39 and 40 give marker and 41 gives filled; any other code, or a
                // null chart, leaves standard.
                int styleCode = XlsxWriteUtils.getLabelTypeCode(chart, getChartKind());
                
                switch (styleCode) {
                    case 39:
                    case 40:
                        radarStyle = "marker";
                        break;
                    case 41:
                        radarStyle = "filled";
                        break;
                    default:
                        radarStyle = "standard";
                        break;
                }
            }
            
            writer.print("<c:radarStyle val=\"" + radarStyle + "\"/>");
        }
    }
    
    private void writeScatterStyle() {
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 5) {
            String scatterStyle = "lineMarker";
            ChartObject chart = getChart();
            
            if (chart != null) {
                // Series type codes 26 and 29 map to lineMarker, 27 to smoothMarker, 28 to smooth
                // and 30 to line; any other code keeps the lineMarker default.
                int typeCode = XlsxWriteUtils.getSeriesTypeCode(chart);

                switch (typeCode) {
                    case 26:
                        scatterStyle = "lineMarker";
                        break;
                    case 27:
                        scatterStyle = "smoothMarker";
                        break;
                    case 28:
                        scatterStyle = "smooth";
                        break;
                    case 29:
                        scatterStyle = "lineMarker";
                        break;
                    case 30:
                        scatterStyle = "line";
                    default:
                        break;
                }
            }
            
            writer.print("<c:scatterStyle val=\"" + scatterStyle + "\"/>");
        }
    }
    
    @Override
    protected void writeSeries() {
        ArrayList seriesList = getChartDataSet().getSeriesList();
        // Every series in the data set is visited, but only those whose chart index equals
        // getSeriesIndex() are written. idx is the position in the full list, while order comes
        // from the series. For example, with chart indices 0, 1, 0 and a series index of 0, the
        // first and third series are written with idx 0 and 2.
        int chartType = getSeriesIndex();
        
        for (int i = 0; i < seriesList.size(); i++) {
            ChartSeries s = (ChartSeries) seriesList.get(i);
            
            if (s.getChartIndex() == chartType) {
                int seriesOrder = s.getOrder();
                
                writer.print("<c:ser>");

                writer.print("<c:idx val=\"" + i + "\"/>");
                writer.print("<c:order val=\"" + seriesOrder + "\"/>");
                writeSeriesText(s);
                
                // The series-data, marker and data-point writers receive the series order. Labels,
                // trendlines, error bars, categories, values, bubble size and bubble3D receive the
                // list position i.
                writeSeriesData(s, seriesOrder);

                writeMarker(s, seriesOrder);
                writeDataPoints(s, seriesOrder);

                writeDataLabels(s, i);
                writeTrendlines(s, i);
                writeErrorBars(s, i);

                writeCategories(s, i);
                writeValues(s, i);
                
                writeBubbleSize(s, i);
                writeBubble3D(s, i);
                
                writeSmooth();
                
                writer.print("</c:ser>");
            }
        }
    }
    
    protected void writeSeriesData(ChartSeries series, int seriesIndex) {
        ChartDataSet dataSet = getChartDataSet();
        ShapeFormatRecord shapeFormat = series.getSeriesFormat().getShapeFormat();
        BorderRecord border = series.getSeriesFormat().getBorder();
        ShapeHolderRecord shapeHolder = series.getSeriesFormat().getShapeHolder();
        boolean shadowEnabled = series.getSeriesFormat().isSmooth();

        // cycles the point index through the number of points of the series
        int dataPointIndex = 0;
        
        if (series.getSeriesData().getPointCount() != 0) {
            // Example: a series index of 5 with 3 points gives point index 2. A series with no
            // points keeps 0, which avoids a modulo by zero.
            dataPointIndex = seriesIndex % series.getSeriesData().getPointCount();
        }
        // For type codes 11 and 14, a missing or empty shape format and a missing or empty border
        // are both filled with factory defaults. Other codes replace only a missing or empty
        // border.
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 11 
                || XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 14) {

            if (shapeFormat == null || shapeFormat.isEmpty()) {
                shapeFormat = ChartRecordFactory.createSecondaryRecord(
                        seriesIndex, dataPointIndex, getChart().getProperties().isDefaultStyle());
            }
            
            if (border == null || border.isEmpty()) {
                border = ChartRecordFactory.createAxisBorderRecord();
            }
        } else {
            if (border == null || border.isEmpty()) {
                border = ChartRecordFactory.createLabelBorderRecord(
                    seriesIndex, dataPointIndex, false );
            }

            // Type code 26 drops the fill and sets line pattern 5 (none) on a copy of the border,
            // which is either the default or the series' own.
            if (XlsxWriteUtils.getSeriesTypeCode(getChart()) == 26) {
                shapeFormat = null;
                border = (BorderRecord) border.clone();
                border.setPattern((short)5);
            }
        }
        
        ChartShapePropertiesWriter seriesFrameWriter = new ChartShapePropertiesWriter(
            getImageRenderer(), shapeFormat, border, dataSet, getChartKind(), getDocument(), writer );
        
        if (shadowEnabled) {
            seriesFrameWriter.setShadowEnabled(true);
        }

        seriesFrameWriter.setShapeRecord(shapeHolder);
        seriesFrameWriter.write();
    }
    
    @Override
    protected void writeValues(ChartSeries series, int seriesIndex) {
        // X values are printed before Y values.
        writeXValues(series, seriesIndex);
        writeYValues(series, seriesIndex);
    }
    
    private void writeXValues(ChartSeries s, int seriesIndex) {
        // xVal is written as a reference only when the chart kind has axis info with a category
        // axis; otherwise the series gets no X values element.
        if (getChartKind().getAxisInfo() != null && getChartKind().getAxisInfo().getCategoryAxis() != null)
            writeReference(s, seriesIndex, "xVal");
    }
    
    private void writeYValues(ChartSeries s, int seriesIndex) {
        byte type = XlsxWriteUtils.resolveChartType(getChart(), getChartKind());
        // Type codes 9 and 14 write the numbers under val; every other code writes them under
        // yVal.
        if (type == 9 
                || type == 14) {
            writeNumericSeries(s, seriesIndex, "val");
        } else {
            writeNumericSeries(s, seriesIndex, "yVal");
        }
    }
    
    private void writeBubbleSize(ChartSeries series, int seriesIndex) {
        byte type = XlsxWriteUtils.resolveChartType(getChart(), getChartKind());
        // Skipped for codes 5, 9 and 14, and for series without a bubble formula. Otherwise the
        // formula bytes are evaluated to numbers, which are written together with the formula and
        // its format index.
        if (!(type == 5
                || type == 9 
                || type == 14)) {
            FormulaRecord formula = series.getBubbleFormula();
            if (formula != null)
                writeNumData("bubbleSize", getChartDataSet().getFormulaEvaluator().evaluateNumbers(formula.getFormulaBytes()), formula.getFormulaBytes(), formula.getFormatIndex());
        }
    }
    
    /**
     * Set by the constructor; each axis group owns three slots, of which this writer reads only
     * the first two.
     */
    private int[] axisIds;
    
    private void writeAxisIds() {
        int groupId = getGroupIndex();
        // Unlike the bar writer, this one prints two IDs even for 3-D; for example, group 2 prints
        // axisIds[6] and axisIds[7].
        int ids = groupId * 3;
        
        int idCount = 2;
        
        for (int i = ids; i < ids + idCount; i++) {
            writer.print("<c:axId val=\"" + axisIds[i] + "\"/>");
        }
    }
    
    private void writeBubbleScale() {
        byte type = XlsxWriteUtils.resolveChartType(getChart(), getChartKind());
        
        if (type != 5
                && type != 9
                && type != 14) {
            // For codes other than 5, 9 and 14, the chart type record must be a BubbleTypeRecord,
            // or this cast throws ClassCastException.
            BubbleTypeRecord btr = (BubbleTypeRecord) getChart().getChartTypeRecord();
            writer.print("<c:bubbleScale val=\"" + btr.getBubbleScale() + "\"/>");
        }
    }
    
    private void writeShowNegBubbles() {
        byte type = XlsxWriteUtils.resolveChartType(getChart(), getChartKind());
        
        if (type != 5
                && type != 9
                && type != 14) {
            BubbleTypeRecord btr = (BubbleTypeRecord) getChart().getChartTypeRecord();
            
            // showNegBubbles is printed only when the flag is set. sizeRepresents is printed only
            // when its stored value is 2, and then as w; any other value prints nothing.
            if (btr.isShowNegBubbles()) {
                writer.print("<c:showNegBubbles val=\"1\"/>");
            }
            if (btr.getSizeRepresents() == 2)
                writer.print("<c:sizeRepresents val=\"" + "w" + "\"/>");
        }
    }
    
    private void writeBubble3D(ChartSeries series, int cs) {
        byte type = XlsxWriteUtils.resolveChartType(getChart(), getChartKind());
        boolean is3d = false;
        
        if (type != 5
                && type != 9
                && type != 14) {
            // bubble3D is printed when either the chart-level data point fill or the series format
            // fill reports 3-D. The series check can only turn the flag on.
            DataPoint dp = getChart().getDataPoint();
            
            if (dp != null) {
                BubbleRecord bubble = dp.getFill();
                
                if (bubble != null && bubble.is3D() == true)
                    is3d = true;
            }
            
            if (series != null) {
                DataPoint dp2 = series.getSeriesFormat();
                
                if (dp2 != null) {
                    BubbleRecord bubble = dp2.getFill();
                    if (bubble != null && bubble.is3D() == true)
                        is3d = true;
                }
            }
            
            if (is3d == true)
                writer.print("<c:bubble3D val=\"1\" />");
        }
    }
    
    private void writeSmooth() {
        // Smoothing is printed only for type code 5 with series type code 27 or 28, the same codes
        // that writeScatterStyle maps to smoothMarker and smooth.
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) != 5)
            return;

        ChartObject chart = getChart();
        
        if (chart != null) {
            int typeCode = XlsxWriteUtils.getSeriesTypeCode(chart);
            
            if (typeCode == 27
                    || typeCode == 28 ) {
                writer.print("<c:smooth val=\"1\"/>");
            }
        }
    }
}
