/*
 * Writes the axis elements of an xlsx chart as DrawingML XML to the inherited PrintWriter. write()
 * reads the primary, secondary and series axes from the chart kind. For each axis present it sets
 * axisType and wraps writeContent() in a dateAx, valAx, catAx or serAx element, and writeContent()
 * dispatches on that type. The shared axisType field steers axIdAt, computeAxPos, writeCrosses,
 * writeScaling and writeAxisShape, so it has to be set before each writeContent() call. axisIds is
 * read in triples, one per chart group, offset by the group index from the base class.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.AxisLineFormat;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.SeriesAxis;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.CategoryRangeRecord;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.cvcalc.doc.chart.rec.NumFmtRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.ValueRangeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.ChartTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.FilledRadarChartType;
import com.tf.cvcalc.doc.chart.rec.charttype.RadarChartType;
import com.tf.cvcalc.doc.chart.util.ChartDimensionUtils;
import com.tf.drawing.DrawingShape;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * chart의 axis를 write하는 부분
 */
public class ChartAxisWriter extends ChartWriterBase {

    /** pri axis type */
    public static final byte PRIMARY_AXIS = 0;

    /** sec axis type */
    public static final byte SECONDARY_AXIS = 1;
    
    /** series axis type */
    public static final byte SERIES_AXIS = 2;

    /** none position */
    public static final byte POS_NONE = 0;

    /** left positino */
    public static final byte POS_LEFT = 1;

    /** right position */
    public static final byte POS_RIGHT = 2;

    /** bottom position */
    public static final byte POS_BOTTOM = 3;

    /** top posisitoin */
    public static final byte POS_TOP = 4;
    
    /** primary SeriesAxis */
    private SeriesAxis primaryAxis;
    
    /** secondary SeriesAxis */
    private SeriesAxis secondaryAxis;
    
    /** series axis*/
    private SeriesAxis seriesAxis;
    
    /** ids */
    private int[] axisIds;
   
    /** drawing document */
    private CalcDocument document;
    
    /** pri/sec axis type */
    private int axisType;
    
    /** image renderer */
    private ImageRenderer imageRenderer;
    
    /**
     * constructor.
     * @param axisIds - axd id list
     * @param dataSet - dateset
     * @param chartKind - chart kind
     * @param shape - chart shape
     * @param document - drawing document
     * @param imageRenderer - image renderer
     * @param writer - print writer
     */
    public ChartAxisWriter(int[] axisIds, ChartDataSet dataSet, ChartKind chartKind, DrawingShape shape,
            CalcDocument document, ImageRenderer imageRenderer, PrintWriter writer) {
        // axisIds holds three ids per chart group: slot 0 for the primary axis, slot 1 for the
        // secondary and slot 2 for the series axis. document supplies the workbook format table,
        // and imageRenderer is only handed on to AxesWriter.
        super(dataSet, chartKind, writer);
        this.axisIds = axisIds;
        this.document = document;
        this.imageRenderer = imageRenderer;
    }
    
    /**
     * set axis type
     * @param axisType - axis type
     */
    private void setAxisType(int axisType) {
        // Every helper that chooses ids, positions, crossing flags or label info reads this value,
        // so a stale value writes another axis's settings.
        this.axisType = axisType;
    }
    
    /*
     * (non-Javadoc)
     * @see com.tf.calc.ctrl.filter.xlsx.write.ChartWriterBase#write()
     */
    @Override
    protected boolean write() {
        ChartKind chartKind = getChartKind();
        
        // The three fields are refreshed from the chart kind on each call, and a null axis
        // produces no element below.
        setPrimaryAxis(chartKind.getPrimaryAxis());
        setSecondaryAxis(chartKind.getSecondaryAxis());
        setSeriesAxis(chartKind.getSeriesAxis());
        if (primaryAxis != null) {
            setAxisType(PRIMARY_AXIS);
            // A primary axis whose date range is flagged as a date axis becomes dateAx, but its
            // content is still the sequence from writeCategoryAxis.
            if (primaryAxis.getDateRange() != null && primaryAxis.getDateRange().isDateAxis()) {
                writer.print("<c:dateAx>"); // date axis
                writeContent();
                writer.print("</c:dateAx>");
            } else {
                // When the chart holds chart type 11 or 5, the primary axis is written as valAx.
                // isReversedOrientation and crossesAtMax then read its value range instead of its
                // category range, and writeCategoryAxis writes crossBetween in place of the
                // auto-label elements.
                if (XlsxWriteUtils.containsChartType((byte) 11, chartKind) || 
                        XlsxWriteUtils.containsChartType((byte) 5, chartKind)) {
                    writer.print("<c:valAx>"); // Value axis
                    writeContent();
                    writer.print("</c:valAx>");
                } else {
                    writer.print("<c:catAx>"); // Category axis
                    writeContent();
                    writer.print("</c:catAx>");
                }
                
            }
        }

        // The secondary axis is always written as valAx and takes its own id from slot 1 of its
        // group's triple.
        if (secondaryAxis != null) {
            setAxisType(SECONDARY_AXIS);
            writer.print("<c:valAx>"); // value axis
            writeContent();
            writer.print("</c:valAx>");
        }

        // A series axis takes its own id from slot 2 and names slot 1 as the axis it crosses.
        if (seriesAxis != null) {
            setAxisType(SERIES_AXIS);
            writer.print("<c:serAx>"); // series axis
            writeContent();
            writer.print("</c:serAx>");
        }
        
        // Returns true in every case; an absent axis only means its element is left out.
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see com.tf.calc.ctrl.filter.xlsx.write.ChartWriterBase#writeContent()
     */
    @Override
    protected void writeContent() {
        // Any axisType other than the three constants writes nothing.
        if (axisType == PRIMARY_AXIS) {
            writeCategoryAxis();
        } else if (axisType == SECONDARY_AXIS) {
            writeValueAxis();
        } else if (axisType == SERIES_AXIS) { 
            writeSeriesAxis();
        }
    }
    
    /**
     * write category axis
     */
    private void writeCategoryAxis() {
        ChartDataSet dataSet = getChartDataSet();
        ChartKind chartKind = getChartKind();
        
        // The shared leading elements come first, then crossAx, crosses and the category-specific
        // tail, following the element order that the chart schema sets for catAx and valAx.
        writeAxis(primaryAxis, dataSet);
        writeCrossAx();
        // crosses is left out when hasReversedSeries matches a chart object in group 1. With no
        // secondary axis it falls back to autoZero.
        if(!hasReversedSeries(chartKind)){
            writeCrosses(secondaryAxis, dataSet);
        }
        
        // This uses the same chart-type test as write(), so a primary axis written as valAx gets
        // crossBetween rather than auto, lblAlgn and lblOffset.
        if (XlsxWriteUtils.containsChartType((byte) 11, chartKind) || 
                XlsxWriteUtils.containsChartType((byte) 5, chartKind)) {
            writeCrossBetween(secondaryAxis);
        } else {
            writeAutoLabel(primaryAxis);
        }
        // Both skip elements appear only when the primary axis has a category range record.
        writeTickLabelSkip();
        writeTickMarkSkip();

    }
    
    /**
     * write tick label skip.
     */
    private void writeTickLabelSkip() {
        // The starting 1 is replaced by the record's label interval, so nothing is written without
        // a record; a record with interval 3 writes tickLblSkip val 3.
        CategoryRangeRecord axis = getChartKind().getPrimaryAxis().getCategoryRange();
        int val = 1;
        if (axis != null) {
            val = axis.getLabelInterval();
            writer.print("<c:tickLblSkip val=\"" + val + "\"/>");
        }
    }
    
    /**
     * write tick mark skip
     */
    private void writeTickMarkSkip() {
        // Same rule as writeTickLabelSkip, using the record's mark interval.
        CategoryRangeRecord axis = getChartKind().getPrimaryAxis().getCategoryRange();
        int val = 1;
        if (axis != null) {
            val = axis.getMarkInterval();
            writer.print("<c:tickMarkSkip val=\"" + val + "\"/>");
        }
    }
    
    /**
     * write value axis 
     */
    private void writeValueAxis() {
        // The value axis takes its own id from slot 1 and crosses slot 0. Its crosses and
        // crossBetween values are taken from the primary axis, and the optional unit elements
        // follow.
        writeAxis(secondaryAxis, getChartDataSet());
        writeCrossAx();
        writeCrosses(primaryAxis, getChartDataSet());
        writeCrossBetween(primaryAxis);
        writeMajorUnit();
        writeMinorUnit();
    }
    
    /**
     * write major unit.
     */
    private void writeMajorUnit() {
        // Written only for a non-automatic major unit. The double is joined by string
        // concatenation, so 5 prints as 5.0 and 0.25 as 0.25.
        ValueRangeRecord dcRec = secondaryAxis.getValueRange();
        if(dcRec != null && !dcRec.isAutoMajorUnit()){
            double value = dcRec.getMajorUnit();
            writer.print("<c:majorUnit val=\"" + value + "\"/>");
        }
    }
    
    /**
     * write minor unit.
     */
    private void writeMinorUnit() {
        // Same rule as writeMajorUnit, applied to the minor unit.
        ValueRangeRecord dcRec = secondaryAxis.getValueRange();
        if(dcRec != null && !dcRec.isAutoMinorUnit()){
            double value = dcRec.getMinorUnit();
            writer.print("<c:minorUnit val=\"" + value + "\"/>");
        }
    }
    
    /**
     * write noop
     */
    private void writeNoop() {
    }

    /**
     * write series axis
     */
    private void writeSeriesAxis() {
        // A series axis gets no crossBetween or label elements. writeCrosses always yields
        // autoZero for it, because only the primary and secondary types consult crossesAtMax.
        writeAxis(seriesAxis, getChartDataSet());
        writeCrossAx();
        writeCrosses(seriesAxis, getChartDataSet());
    }

    /**
     * write 'crossBetween'
     * @param axis
     */
    private void writeCrossBetween(SeriesAxis axis) {
        // The default is between, and a three-dimensional data set writes no crossBetween element
        // at all.
        String val = "between";
        ChartKind chartKind = getChartKind();
        CategoryRangeRecord axisRec = chartKind.getPrimaryAxis().getCategoryRange();
        
        if (ChartDimensionUtils.isThreeDimensional(getChartDataSet())) {
            return;
        }

        // Without a category range record on the primary axis the result is midCat for every chart
        // type. With a record, midCat is chosen only when isBetweenCategories is false; a record
        // returning true keeps between.
        if(axisRec == null){
            val = "midCat";
            if(XlsxWriteUtils.containsChartType((byte) 11, chartKind)){
                val = "midCat";
            } else if(XlsxWriteUtils.containsChartType((byte) 5, chartKind)){
                val = "midCat";
            } else if (XlsxWriteUtils.containsChartType((byte) 6, chartKind)) {
                val = "midCat";
            }
        } else {
            if(!axisRec.isBetweenCategories()){
                val = "midCat";
            }
        }
        writer.print("<c:crossBetween val=\"" + val + "\"/>");
    }

    /**
     * write 'crosses' 
     * @param axis - series axis
     * @param dataSet chart data set
     */
    private void writeCrosses(SeriesAxis axis, ChartDataSet dataSet) {
        // The axis argument is the other axis, and when it is null the value stays autoZero.
        String val = "autoZero";
        /* val값: autoZero / max / min */
        if (axis != null) {
            // The primary axis reads the secondary's crosses-at-max flag and the secondary reads
            // the primary's. This method writes only autoZero or max, never min.
            if (axisType == PRIMARY_AXIS) {
                if (crossesAtMax(SECONDARY_AXIS)) {
                    val = "max";
                }
            } else if (axisType == SECONDARY_AXIS) {
                if (crossesAtMax(PRIMARY_AXIS)) {
                    val = "max";
                }
            }
        }
        writer.print("<c:crosses val=\"" + val + "\"/>");
    }

    /**
     * Checks the chart objects of axis group 1 that resolve to chart type 2 or 3.
     * @param chartKind - chart kind
     */
    private boolean hasReversedSeries(ChartKind chartKind){
        // Only the primary axis of group index 1 can match. The method returns true at the first
        // chart object whose resolved type is 2 or 3 and whose group code is none of 99, 2 and 3.
        if (axisType == PRIMARY_AXIS && getGroupIndex() == 1) {
            ArrayList list = chartKind.getChartObjects();
            for (int i = 0; i < list.size(); i++) {
                ChartObject chartObject = (ChartObject) list.get(i);
                byte chartType = XlsxWriteUtils.resolveChartType(chartObject, chartKind);

                if (chartType == 2 || chartType == 3) {

                    byte chartGroup = XlsxWriteUtils.getChartGroupCode(getChartDataSet(), getChartKind(), chartObject);
                    if (chartGroup != 99 && chartGroup != 2 && chartGroup != 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * write auto label val
     * @param axis series axis
     */
    private void writeAutoLabel(SeriesAxis axis) {
        // auto is 1 only when the axis has a category range, while lblAlgn ctr and lblOffset 100
        // are fixed. The axis must be non-null, which the primary path from write() guarantees.
        boolean auto = false; //<c:auto val="1"/> <c:lblAlgn val="ctr"/> <c:lblOffset val="100"/>
        /* val값: 0/1 */
        if (axis.getCategoryRange() != null) {
            auto = true;
        }
        writer.print("<c:auto val=\"" + (auto ? "1" : "0") + "\"/>");
        writer.print("<c:lblAlgn val=\"ctr\"/>");
        writer.print("<c:lblOffset val=\"100\"/>");
    }
    
    /**
     * write 'crossAx' val
     */
    private void writeCrossAx() {
        // Passing SECONDARY_AXIS makes axIdAt return the crossing axis's id. That is slot 0 for
        // the secondary axis and slot 1 for the primary and series axes, each offset by three
        // times the group index.
        int index = axIdAt(SECONDARY_AXIS);
        writer.print("<c:crossAx val=\"" + index + "\"/>");
    }
    
    /**
     * write axis
     * @param axis - series axis 
     * @param dataSet - chart data set
     */
    private void writeAxis(SeriesAxis axis, ChartDataSet dataSet) {
        // Elements go out in the order axId, scaling, delete, axPos, major and minor gridlines,
        // AxesWriter output, numFmt and tick elements, the axis line's shape properties, then
        // txPr.
        writeAxId();
        writeScaling(axis);
        writeDelete(axis);
        writeAxPos();
        writeMajorGridlines(axis);
        writeMinorGridlines(axis);
        writeAxisShape(axis);
        writeNumFormatAndTicks(axis);
        if (axis != null) {
            AxisLineFormat axisLine = axis.getAxisLine();
            if (axisLine != null) {
                // The axis line is written through writeGridlines with width 2, after the tick
                // elements and before txPr.
                writeGridlines(axisLine.getLine(), 2);
            }
        }
        writeTextProps(axis, document);
    }
    
    /**
     * write delete val
     * @param axis - series axis
     */
    private void writeDelete(SeriesAxis axis) {
        // delete val 1 is written only for charts with neither type 9 nor type 14, where the axis
        // line exists, is hidden and its line is not automatic; otherwise no delete element
        // appears. axis must be non-null here.
        AxisLineFormat axisLine = axis.getAxisLine();
        if(!XlsxWriteUtils.containsChartType((byte) 9, getChartKind()) &&
           !XlsxWriteUtils.containsChartType((byte) 14, getChartKind()) &&
           axisLine != null && (axisLine.isVisible() == false && axisLine.getLine().isAuto() == false)
                ) {
            writer.print("<c:delete val=\"1\"/>");
        }
    }
    
    /**
     * write shape property of axis.
     * @param axis - series axis
     */
    private void writeAxisShape(SeriesAxis axis) {
        // The primary axis uses the primary label info, and the secondary and series axes both use
        // the secondary label info. Nothing is written when that info is null.
        ChartKind chartKind = getChartKind();
        DataLabelInfo dataLabelInfo = null;
        if (axisType == PRIMARY_AXIS) {
            dataLabelInfo = chartKind.getPrimaryLabelInfo();
        } else {
            dataLabelInfo = chartKind.getSecondaryLabelInfo();
        }

        if (dataLabelInfo != null) {
            new AxesWriter(dataLabelInfo, getChartDataSet(), getChartKind(), document, imageRenderer, writer).write();
        }
    }
    
    /**
     * write text properties of series axis
     * @param axis - series axis
     * @param document - calc doucment
     */
    private void writeTextProps(SeriesAxis axis, CalcDocument document) {
        // txPr is built from the axis text record and is skipped for a null axis.
        if (axis != null) {
            DataLabelRecord zeroRef = axis.getTextRecord();
            new TextPropertiesWriter("txPr", null, zeroRef, document, getChartDataSet(), getChartKind(), writer)
                    .write();
        }
    }

    /** 
     * write major gridlines
     * @param axis - series axis
     */
    private void writeMajorGridlines(SeriesAxis axis) {
        // For any pattern other than 5 the major gridlines are always written, and an empty record
        // is replaced by a none border so that spPr is not empty. A pattern-5 line is written only
        // when the chart holds type 9 or 14.
        if (axis != null) {
            BorderRecord majorGridline = axis.getMajorGridlines().getLine();
            if (majorGridline != null) {
                if(majorGridline.getPattern() != 5){
                    //if c:spPr is empty, set none.
                    if(majorGridline.isEmpty()){
                        BorderRecord fillingRec = ChartRecordFactory.createNoneBorderRecord();
                        writer.print("<c:majorGridlines>");
                        writeGridlines(fillingRec, 0);
                        writer.print("</c:majorGridlines>");
                    } else {
                        writer.print("<c:majorGridlines>");
                        writeGridlines(majorGridline, 0);
                        writer.print("</c:majorGridlines>");
                    }
                } else {
                    if ((XlsxWriteUtils.containsChartType((byte) 9, getChartKind()))
                            || (XlsxWriteUtils.containsChartType((byte) 14,
                                    getChartKind()))) {
                        writer.print("<c:majorGridlines>");
                        writeGridlines(majorGridline, 0);
                        writer.print("</c:majorGridlines>");
                    }
                }
            }
        }
    }
    
    /**
     * write minor gridlines
     * @param axis - series axis
     */
    private void writeMinorGridlines(SeriesAxis axis) {
        if (axis != null) {
            // Unlike the major gridlines, a pattern-5 minor gridline is never written, whatever
            // the chart type.
            BorderRecord minorGridLine = axis.getMinorGridlines().getLine();
            if (minorGridLine != null) {
                if(minorGridLine.getPattern() != 5){
                    if (minorGridLine.isEmpty()) {
                        BorderRecord fillingRec = ChartRecordFactory.createNoneBorderRecord();
                        writer.print("<c:minorGridlines>");
                        writeGridlines(fillingRec, 0);
                        writer.print("</c:minorGridlines>");
                    } else {
                        writer.print("<c:minorGridlines>");
                        writeGridlines(minorGridLine, 0);
                        writer.print("</c:minorGridlines>");
                    }
                }
            }
        }
    }
    
    /**
     * write gridlines of series axis.
     * @param border border recrod
     * @param width line width
     */
    private void writeGridlines(BorderRecord border, int width) {
        // An automatic border is swapped for an empty border record before the shape writer runs.
        // width goes to setLineWidth unchanged: 0 for gridlines and 2 for the axis line.
        if (border != null) {
            ChartDataSet dataSet = getChartDataSet();
            if (border.isAuto()) {
                border = ChartRecordFactory.createEmptyBorderRecord();
            }
            ChartShapePropertiesWriter shapeWriter = new ChartShapePropertiesWriter(null, null,
                    border, dataSet, getChartKind(), document, writer);
            shapeWriter.setLineWidth(width);
            shapeWriter.write();
        }
    }
    
    /**
     * write 'numfmt' and 'tick's 
     * @param axis  - series axis
     */
    private void writeNumFormatAndTicks(SeriesAxis axis) {
        // These defaults are what a null axis writes: General, no tick marks and labels nextTo.
        ChartDataSet dataSet = getChartDataSet();
        ChartKind chartKind = getChartKind();
        String numFmt = "General";
        String majorTickMark = "none";
        String minorTickMark = "none";
        String tickLabelPos = "nextTo";
        NumFmtRecord numFmtRecord;
        FormulaRecord formRecord;
        boolean sourceLinked = false;
        if (axis != null) {
            // For the primary axis of a chart with type 9 or 14, the label position comes from the
            // chart-type records. The first RadarChartType or FilledRadarChartType without axis
            // labels sets none and stops the scan; if none is found it stays nextTo.
            if (axisType == PRIMARY_AXIS &&
                    (XlsxWriteUtils.containsChartType((byte) 9, getChartKind()) ||
                     XlsxWriteUtils.containsChartType((byte) 14, getChartKind()))) {
                ArrayList list = chartKind.getChartObjects();
                for (int i = 0; i < list.size(); i++) {
                    ChartObject chartObject = (ChartObject) list.get(i);
                    if (chartObject.getChartTypeRecord() instanceof RadarChartType) {
                        if (((RadarChartType) chartObject.getChartTypeRecord()).hasAxisLabels() == false) {
                            tickLabelPos = "none";
                            break;
                        }
                    } else if (chartObject.getChartTypeRecord() instanceof FilledRadarChartType) {
                        if (((FilledRadarChartType) chartObject.getChartTypeRecord()).hasAxisLabels() == false) {
                            tickLabelPos = "none";
                            break;
                        }
                    }
                }
            } else {
                // In all other cases label positions 0 to 3 map to none, low, high and nextTo, and
                // any other value keeps nextTo.
                switch (axis.getTickInfo().getLabelPosition()) {
                case 0:
                    tickLabelPos = "none";
                    break;
                case 1:
                    tickLabelPos = "low";
                    break;
                case 2:
                    tickLabelPos = "high";
                    break;
                case 3:
                    tickLabelPos = "nextTo";
                    break;
                }
            }
            // The format code is looked up by index in the workbook format table. Any exception,
            // such as a missing entry or an entry that is not a NumberFormat, leaves General.
            numFmtRecord = axis.getNumFmtRecord();
            if (numFmtRecord != null) {
                try {
                    numFmt = ((NumberFormat) document.getWorkbook().getFormatTable()
                            .getFormat(numFmtRecord.getFormatIndex())).getFormatCode();
                } catch (Exception e) {
                }
            } else {
                // Without an axis number format, the first series supplies the index: its category
                // formula for the primary axis and its value formula for the secondary and series
                // axes. A null formula record fails inside the try and also leaves General.
                ChartSeries series = (ChartSeries) dataSet.getSeriesList().get(0);
                formRecord = null;
                if (axisType == PRIMARY_AXIS) {
                    formRecord = series.getCategoryFormula();
                } else {
                    formRecord = series.getValueFormula();
                }
                try {
                    numFmt = ((NumberFormat) document.getWorkbook().getFormatTable()
                            .getFormat(formRecord.getFormatIndex())).getFormatCode();
                } catch (Exception e) {
                }
            }

            // Tick mark codes 0 to 3 map to none, in, out and cross, and other codes keep none;
            // the minor tick switch below uses the same table.
            switch (axis.getTickInfo().getMajorTickMark()) {
            case 0:
                majorTickMark = "none";
                break;
            case 1:
                majorTickMark = "in";
                break;
            case 2:
                majorTickMark = "out";
                break;
            case 3:
                majorTickMark = "cross";
                break;
            }
            switch (axis.getTickInfo().getMinorTickMark()) {
            case 0:
                minorTickMark = "none";
                break;
            case 1:
                minorTickMark = "in";
                break;
            case 2:
                minorTickMark = "out";
                break;
            case 3:
                minorTickMark = "cross";
                break;
            }
        }

        // The format code is XML-escaped. sourceLinked is never set to true in this method, so the
        // attribute is written as 1.
        writer.print("<c:numFmt formatCode=\"" + XmlUtils.escape(numFmt)+ "\" sourceLinked=\""
                + ((sourceLinked == false) ? 1 : 0) + "\"/>");
        writer.print("<c:majorTickMark val=\"" + majorTickMark + "\"/>");
        writer.print("<c:minorTickMark val=\"" + minorTickMark + "\"/>");
        writer.print("<c:tickLblPos val=\"" + tickLabelPos + "\"/>");
    }

    /**
     * write ax Pos val
     */
    private void writeAxPos() {
        // POS_NONE, returned for charts with a stacked object, suppresses axPos entirely.
        int axisPos = computeAxPos();
        if (axisPos != POS_NONE) {
            String val = axPosName(axisPos);
            if (val != null) {
                writer.print("<c:axPos val=\"" + val + "\"/>");
            }
        }
    }

    /**
     * return appropriate text of axis position
     * @param axisPost - axis position
     * @return string separate with axis position
     */
    private String axPosName(int axisPost) {
        switch (axisPost) {
        case POS_LEFT:
            return "l";
        case POS_RIGHT:
            return "r";
        case POS_BOTTOM:
            return "b";
        case POS_TOP:
            return "t";
        default:
            return null;
        }
    }
    
    /**
     * compute axis posisiton
     * @return the computed axis position
     */
    private int computeAxPos() {
        // Each chart object is classified by the first test it passes: horizontal bar, then
        // stacked or stacked area, then percent stacked. A horizontal stacked bar therefore does
        // not trigger the early POS_NONE return.
        int axisPost = POS_NONE;
        boolean hasStackedStyle = false;
        boolean hasPercentStackedStyle = false;
        boolean threedAxis = false;
        boolean bubbleScatter = false;
        ArrayList chartObjects = getChartKind().getChartObjects();
        for (int i = 0; i < chartObjects.size(); i++) {
            ChartObject chartObject = (ChartObject) chartObjects.get(i);
            if (chartObject.isBar() && ((ChartTypeRecord) chartObject.getChartTypeRecord()).isHorizontal()) {
                threedAxis = true;
            } else if (chartObject.isStacked() || chartObject.isStackedArea()) {
                hasStackedStyle = true;
            } else if (chartObject.isPercentStacked()) {
                hasPercentStackedStyle = true;
            }
        }
        if (hasStackedStyle || bubbleScatter) {
            return axisPost;
        }

        // The primary axis goes to bottom when the secondary axis is neither reversed nor crossing
        // at max, or is both, and to top when exactly one holds. Example: a secondary axis that is
        // reversed and crosses at auto zero gives top.
        if (axisType == PRIMARY_AXIS) {
            boolean isReverse = isReversedOrientation(SECONDARY_AXIS);
            boolean crossesMax = crossesAtMax(SECONDARY_AXIS);

            if (!(isReverse || crossesMax) || (isReverse && crossesMax)) {
                axisPost = POS_BOTTOM;
            } else {
                axisPost = POS_TOP;
            }
        } else if (axisType == SECONDARY_AXIS) {
            // The secondary axis follows the same rule between left and right, using the primary
            // axis's flags.
            boolean isReverse = isReversedOrientation(PRIMARY_AXIS);
            boolean crossesMax = crossesAtMax(PRIMARY_AXIS);

            if (!(isReverse || crossesMax) || (isReverse && crossesMax)) {
                axisPost = POS_LEFT;
            } else {
                axisPost = POS_RIGHT;
            }
        } else if(axisType == SERIES_AXIS) {
            // A series axis is always placed at the bottom.
            axisPost = POS_BOTTOM;
        }
        return axisPost;
    }
    
    /**
     * write scaling val
     * @param axis - series axis.
     */
    private void writeScaling(SeriesAxis axis) {
        // maxMin comes only from isReversedOrientation for the current axisType, which returns
        // false for the series axis, so the series axis always writes minMax.
        String orientation = "minMax";

        if (axis != null) {
            boolean reversed = isReversedOrientation(axisType);
            if (reversed) {
                orientation = "maxMin";
            }
        }

        writer.print("<c:scaling>");
        
        writer.print("<c:orientation val=\"" + orientation + "\"/>");
        // max and min are written only when set by hand. The doubles print in Java form, so a
        // maximum of 100 is written as 100.0.
        ValueRangeRecord dcRec = axis.getValueRange();
        if(dcRec != null){
            if(!dcRec.isAutoMax()){ // max val
                writer.print("<c:max val=\"" + dcRec.getMax() + "\"/>");
            }
        }
        if(dcRec != null){
            if(!dcRec.isAutoMin()){
                writer.print("<c:min val=\"" + dcRec.getMin() + "\"/>");
            }
        }
        writer.print("</c:scaling>");
    }


    /**
     * write id val
     */
    private void writeAxId() {
        // PRIMARY_AXIS here selects the axis's own id: slot 0, 1 or 2 of the group triple for the
        // primary, secondary and series types.
        int id = axIdAt(PRIMARY_AXIS);

        writer.print("<c:axId val=\"" + id + "\"/>");
    }

    /**
     * return appropriate axis id
     * @param axis - primary or secondary axis
     * @return the axis id
     */
    private int axIdAt(int axis) {
        // For the primary type the index is axis + groupIndex*3. Example: group index 1 with six
        // ids gives the primary its own id axisIds[3] and its crossing id axisIds[4]. axisIds
        // needs at least 3*(groupIndex+1) entries, and an unknown axisType returns 0.
        int id = 0;
        if (axisType == PRIMARY_AXIS) {
            id = axisIds[axis + getGroupIndex() * 3];
        } else if (axisType == SECONDARY_AXIS) {
            if (axis == 0) { // primary axis
                id = axisIds[1 + getGroupIndex() * 3];
            } else {
                    id = axisIds[0 + getGroupIndex() * 3];
            }
        } else if (axisType == SERIES_AXIS) {
            if (axis == 0) { // series axis
                id = axisIds[2 + getGroupIndex() * 3];
            } else {
                id = axisIds[1 + getGroupIndex() * 3];
            }
        }
        return id;
    }

    /**
     * set pri series axis
     * @param axis - series axis
     */
    private void setPrimaryAxis(SeriesAxis axis) {
        primaryAxis = axis;
    }

    /**
     * set sec axis
     * @param axis - series axis
     */
    private void setSecondaryAxis(SeriesAxis axis) {
        secondaryAxis = axis;
    }
    
    /**
    * set series axis
    * @param axis - series axis
    */
   private void setSeriesAxis(SeriesAxis axis) {
       seriesAxis = axis;
   }

    /**
     * check reversed orientation
     * @param axis - prim if axis == PRIMARY_AXIS
     * @return true if reverse cat order, else false
     */
    private boolean isReversedOrientation(int axis){
        // When the chart holds type 11 or 5 the primary axis is a value axis, so its value range
        // carries the reversed flag; otherwise the category range does. A missing record means not
        // reversed, and any other axis value returns false.
        boolean retVal = false;

        if (axis == PRIMARY_AXIS) {
            if (XlsxWriteUtils.containsChartType((byte) 11, getChartKind()) ||
                XlsxWriteUtils.containsChartType((byte) 5, getChartKind())) {
                ValueRangeRecord dcRec = primaryAxis.getValueRange();
                if(dcRec != null){
                    retVal = dcRec.isReversed();
                }
            } else {
                CategoryRangeRecord axisRec = primaryAxis.getCategoryRange();
                if(axisRec != null){
                    retVal = axisRec.isReversed();
                } 
            }
        } else if (axis == SECONDARY_AXIS) {
            ValueRangeRecord dcRec = secondaryAxis.getValueRange();
            if(dcRec != null){
                retVal = dcRec.isReversed();
            }
        }
        return retVal;
    }

    /**
     * check crosses at max
     * @param axis - prim if axis == PRIMARY_AXIS
     * @return true if the other axis crosses at the maximum, else false
     */
    private boolean crossesAtMax(int axis){
        // Mirrors isReversedOrientation, reading the crosses-at-max flag from the same records.
        boolean retVal = false;

        if (axis == PRIMARY_AXIS) {
            if (XlsxWriteUtils.containsChartType((byte) 11, getChartKind()) ||
                XlsxWriteUtils.containsChartType((byte) 5, getChartKind())) {
                ValueRangeRecord dcRec = primaryAxis.getValueRange();
                if(dcRec != null){
                    retVal = dcRec.isCrossesAtMax();
                }
            } else {
                CategoryRangeRecord axisRec = primaryAxis.getCategoryRange();
                if(axisRec != null){
                    retVal = axisRec.isCrossesAtMax();
                } 
            }
        } else if (axis == SECONDARY_AXIS) {
            ValueRangeRecord dcRec = secondaryAxis.getValueRange();
            if(dcRec != null){
                retVal = dcRec.isCrossesAtMax();
            }
        }
        return retVal;
    }
}
