/*
 * Writes the body of a bar-chart element for an XLSX chart part, printing DrawingML elements to
 * the shared PrintWriter in the order fixed by writeContent. Most steps pick their output from the
 * type code that XlsxWriteUtils.resolveChartType returns. Codes 6 and 7 take the StackedTypeRecord
 * path and get drop lines, codes 0 and 1 add gap width and overlap, and code 1 also adds series
 * lines. Both writeGrouping overloads update and then print one grouping field. Axis IDs come from
 * the constructor's array, three slots per axis group.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartLines;
import com.tf.cvcalc.doc.chart.rec.View3DRecord;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.ChartTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.StackedTypeRecord;

import java.io.PrintWriter;

public class BarChartExporter extends ChartSeriesWriter {
    
    public BarChartExporter(FormulaSource formulaSource, ImageRenderer imageRenderer, 
            int[] axisIds, ChartDataSet dataSet, ChartObject chart,
            ChartKind xclkind, CalcDocument document, PrintWriter writer) {
        super(formulaSource, imageRenderer, dataSet, chart, xclkind, document, writer);
        
        // The array is indexed from getGroupIndex() in writeAxisIds, so it must hold at least
        // groupIndex*3 + 3 entries for a 3-D chart, or groupIndex*3 + 2 for a 2-D one.
        this.axisIds = axisIds;
    }
    
    /**
     * @see com.tf.calc.ctrl.filter.xlsx.write.ChartSeriesWriter#writeContent()
     */
    @Override
    protected void writeContent() {
        writeChartType();
        writeVaryColors();
        writeSeries();
        writeDropLines();
        writeGapWidth();
        writeGapDepth();
        writeOverlap();
        writeSeriesLines();
        writeShape();
        writeAxisIds();
    }

    private void writeVaryColors() {
        // varyColors is printed only for a default-style chart; any other chart omits the element.
        if (getChart().getProperties().isDefaultStyle() == true)
            writer.print(" <c:varyColors val=\"1\"/>");
    }
    
    protected void writeChartType() {
        ChartObject chart = getChart();
        
        if (chart != null) {
            // Type codes 6 and 7 cast the chart type record to StackedTypeRecord and print no
            // barDir. Every other code casts it to ChartTypeRecord and prints barDir before
            // grouping. A null chart prints neither element.
            if (XlsxWriteUtils.resolveChartType(chart, getChartKind()) == 6 
                    || XlsxWriteUtils.resolveChartType(chart, getChartKind()) == 7) {
                StackedTypeRecord st = (StackedTypeRecord) chart.getChartTypeRecord();
                writeGrouping(st);
            } else {
                ChartTypeRecord chartTypeRecord = (ChartTypeRecord) chart.getChartTypeRecord();
                writeBarDir(chartTypeRecord);
                writeGrouping(chartTypeRecord);        
            }
        }
    }
    
    protected void writeBarDir(ChartTypeRecord chartTypeRecord) {
        // Column direction is the default, and it becomes bar only when isVaryColors reports true.
        String barDir = "col";
        
        // setVaryColors must run before isVaryColors is read, because barDir depends on the state
        // it sets.
        setVaryColors(chartTypeRecord);
        
        if (isVaryColors()) {
            barDir = "bar";
        }
        
        writer.print("<c:barDir val=\"" + barDir + "\"/>");
    }
    
    /**
     * Shared by both writeGrouping overloads and kept between calls; "clustered" is printed when
     * no branch has set it.
     */
    private String grouping = "clustered";
    
    protected void writeGrouping(ChartTypeRecord chartTypeRecord) {
        // Stacked without percent gives stacked, and stacked with percent gives percentStacked. A
        // record with neither flag takes the View3D clustered flag, but only in 3-D. In 2-D, or
        // when only the percent flag is set, the field stays as it was, so a fresh exporter prints
        // clustered.
        if (chartTypeRecord.isStacked() && !chartTypeRecord.isPercentStacked()) {
            setGrouping("stacked");
        } else if (chartTypeRecord.isStacked() && chartTypeRecord.isPercentStacked()) {
            setGrouping("percentStacked");
        } else if (!chartTypeRecord.isStacked() && !chartTypeRecord.isPercentStacked()) {
            if (is3D()) {
                View3DRecord view3d = getChartKind().getView3D();
                
                if (view3d.isClustered() == true)
                    setGrouping("clustered");
                else
                    setGrouping("standard");
            }
        }
        
        writer.print("<c:grouping val=\"" + getGrouping() + "\"/>");
    }
    
    protected void writeGrouping(StackedTypeRecord st) {
        if (st.isStacked() && !st.isPercentStacked()) {
            setGrouping("stacked");
        } else if (st.isStacked() && st.isPercentStacked()) {
            setGrouping("percentStacked");
        } else if (!st.isStacked() && !st.isPercentStacked()) {
            // Unlike the ChartTypeRecord overload, a non-stacked 2-D record here sets standard
            // instead of keeping the field's earlier value.
            if (!is3D()) {
                setGrouping("standard");
            } else {
                View3DRecord view3d = getChartKind().getView3D();
                
                if (view3d.isClustered() == true)
                    setGrouping("clustered");
                else
                    setGrouping("standard");
            }
        }
        
        writer.print("<c:grouping val=\"" + getGrouping() + "\"/>");
    }
    
    private void setGrouping(String grouping) {
        this.grouping = grouping;
    }
 
    private String getGrouping() {
        return grouping;
    }
    
    private void writeDropLines() {
        // Drop lines are written only for type codes 6 and 7, and only when the chart has a
        // drop-lines object; the shape format passed to ChartShapePropertiesWriter is null.
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 6 
                || XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 7) {
            ChartLines chartLines = getChart().getDropLines();
            
            if (chartLines != null) {
                BorderRecord border = chartLines.getBorder();
                ShapeFormatRecord shapeFormat = null;

                writer.print("<c:dropLines>");
                
                if (XlsxWriteUtils.areBothNonNull(null, border)) {
                    ChartShapePropertiesWriter seriesFrameWriter = new ChartShapePropertiesWriter(
                        null, shapeFormat, border, getChartDataSet(), getChartKind(), getDocument(), writer);

                    seriesFrameWriter.write();
                }
                
                writer.print("</c:dropLines>");
            }
        }
    }
    
    private void writeGapWidth() {
        // Gap width applies only to type codes 0 and 1, where the record is cast to
        // ChartTypeRecord; a stored 150 is written as val="150".
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 0 
                || XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 1) {
            ChartTypeRecord chartTypeRecord = (ChartTypeRecord) getChart().getChartTypeRecord();
            short gapWidthPercent = chartTypeRecord.getGapWidth();
            writer.print("<c:gapWidth val=\"" + gapWidthPercent + "\"/>");
        }
    }

    private void writeGapDepth() {
        // Gap depth depends only on a View3D record being present, not on the type code.
        View3DRecord view3d = getChartKind().getView3D();
        
        if (view3d != null) {
            short depthPercent = view3d.getDepth();
            
            writer.print("<c:gapDepth val=\"" + depthPercent + "\"/>");
        }
    }

    private int[] axisIds;
    
    protected void writeOverlap() {
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 0 
                || XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 1) {
            ChartTypeRecord chartTypeRecord = (ChartTypeRecord) getChart().getChartTypeRecord();
            short overlap = chartTypeRecord.getOverlap();
            
            // A zero overlap prints nothing; a stored 25 prints val="-25", and a stored -40 prints
            // val="40".
            if (overlap != 0) {
                // the written overlap has the opposite sign of the stored one
                writer.print("<c:overlap val=\"" + -overlap + "\"/>");
            }
        }
    }
    
    private void writeSeriesLines() {
        // Series lines are written only for type code 1 with a series-lines object. A missing or
        // empty border is replaced by ChartRecordFactory.createAxisBorderRecord before writing.
        if (XlsxWriteUtils.resolveChartType(getChart(), getChartKind()) == 1) {
            ChartLines chartLines = getChart().getSeriesLines();
            
            if (chartLines != null) {
                ShapeFormatRecord shapeFormat = null;
                BorderRecord border = chartLines.getBorder();
                
                if (border == null || border.isEmpty()) {
                    border = ChartRecordFactory.createAxisBorderRecord();
                }

                writer.print("<c:serLines>");

                ChartShapePropertiesWriter seriesFrameWriter = new ChartShapePropertiesWriter(
                    null, shapeFormat, border, getChartDataSet(), getChartKind(), getDocument(), writer);

                seriesFrameWriter.write();
                
                writer.print("</c:serLines>");
            }
        }
    }
    
    private void writeAxisIds() {
        int groupId = getGroupIndex();
        // Each group owns three consecutive slots; 2-D charts print the first two and 3-D charts
        // print all three. For example, group 1 in 2-D prints axisIds[3] and axisIds[4], and in
        // 3-D it also prints axisIds[5].
        int ids = groupId * 3;
        
        int idCount = 0;
        
        if (is3D()) {
            idCount = 3;
        } else {
            idCount = 2;
        }
        
        for (int i = ids; i < ids + idCount; i++) {
            writer.print("<c:axId val=\"" + axisIds[i] + "\"/>");
        }
    }
}
