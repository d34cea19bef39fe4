/*
 * Writes a chart's plot area as DrawingML chart XML to the shared PrintWriter. Construction sets
 * the tag name and fills six random ids. writeContent then emits, in order: one series writer per
 * chart object of each chart kind, one axis writer per kind that passes hasNoSpecialTypes, an
 * optional data table, and finally the frame's shape properties. The id array and the PrintWriter
 * are handed to the series and axis writers, so they all print into one stream and see the same
 * ids. The last resolved chart type is kept in a field and exposed through getType.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.DataLabelSet;
import com.tf.cvcalc.doc.chart.DataTable;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;
import com.tf.drawing.DrawingShape;

import java.io.PrintWriter;
import java.util.ArrayList;

public class PlotAreaWriter extends ChartWriterBase
{
    private CalcDocument document;
    private DrawingShape drawing;
    private FormulaSource context;
    private ImageRenderer imageRenderer;

    /**
     * Six ids shared by reference with the series and axis writers. They are filled once during
     * construction, so every writer built from one PlotAreaWriter sees the same values.
     */
    private int[] ids = new int[6];
    /**
     * Type code of the chart object most recently passed to chooseWriter. After writeContent it
     * holds the code of the last series visited, not one type for the whole chart.
     */
    private byte type;

    public PlotAreaWriter(FormulaSource context, ImageRenderer imageRenderer, ChartDataSet chartDataSet,
            ChartKind defaultKind, DrawingShape drawing, CalcDocument document, PrintWriter writer)
    {
        super(chartDataSet, defaultKind, writer);
        this.context = context;
        this.imageRenderer = imageRenderer;
        this.document = document;
        this.drawing = drawing;
        // This runs after all fields are assigned. The ids array already exists here because field
        // initializers run before the constructor body.
        writePlotArea(chartDataSet);
    }

    private void writePlotArea(ChartDataSet chartDataSet)
    {
        setTagName("plotArea");

        randomizeIds();

    }

    private void randomizeIds()
    {
        // With a base in 0..9999, ids fall in 0..59999. For example, base 1234 in slot 2 gives
        // 1234*6+2 = 7406, and each id mod 6 equals its slot.
        for (int i = 0; i < ids.length; i++)
        {
            // Each id is a random base times the slot count plus the slot, so no two slots match.
            ids[i] = (int) (Math.random() * 10000.0) * ids.length + i;
        }
    }

    @Override
    protected void writeContent()
    {
        ChartDataSet chartDataSet = getChartDataSet();
        // beforeWrite runs before any element is printed, so an override can still emit content
        // ahead of the series.
        beforeWrite();
        // The plot area's child elements come out in this call order: series charts, then axes,
        // data table and frame. Reordering these calls reorders the XML.
        writePoints(chartDataSet);
        writeSeries(chartDataSet);
        writeDataTable(chartDataSet);
        writeSeriesOptions();
    }

    private void writeDataTable(ChartDataSet chartDataSet)
    {
        DataTable plotArea = chartDataSet.getDataTable();
        // Nothing is written unless isPlainChart accepts the data table for this chart kind, so no
        // empty dTable element appears.
        if (!XlsxWriteUtils.isPlainChart(plotArea, getChartKind()))
        {
            return;
        }
        writer.print("<c:dTable>");

        // Each flag element is printed only when its option is set, and false options produce no
        // element.
        if (plotArea.getOptions().showsHorizontalBorder())
        {
            writer.print("<c:showHorzBorder val=\"1\"/>");
        }
        if (plotArea.getOptions().showsVerticalBorder())
        {
            writer.print("<c:showVertBorder val=\"1\"/>");
        }
        if (plotArea.getOptions().showsOutline())
        {
            writer.print("<c:showOutline val=\"1\"/>");
        }
        if (plotArea.getOptions().showsKeys())
        {
            writer.print("<c:showKeys val=\"1\"/>");
        }

        ShapeFormatRecord shapeRecord = null;
        BorderRecord borderRecord = null;

        if (plotArea.getFormat().getFrame() != null)
        {
            shapeRecord = plotArea.getFormat().getFrame().getShapeFormat();
            borderRecord = plotArea.getFormat().getFrame().getBorder();
        }

        // A missing or automatic fill becomes null, so the shape writer gets no fill record. A
        // missing or automatic border is swapped for the axis-style default, so a border record is
        // passed in every case.
        if (shapeRecord == null || shapeRecord.isAuto())
        {
            shapeRecord = null;
        }

        if (borderRecord == null || borderRecord.isAuto())
        {
            borderRecord = ChartRecordFactory.createAxisBorderRecord();
        }
        // No image renderer is passed here, unlike in writeSeriesOptions.
        new ChartShapePropertiesWriter(null, shapeRecord, borderRecord,
                chartDataSet, getChartKind(), document, writer).write();

        DataLabelRecord dataLabelRecord = plotArea.getFormat().getLabelRecord();
        // The table's text properties come from its label record and are written under the txPr
        // tag after the shape properties.
        new TextPropertiesWriter("txPr",
                null, dataLabelRecord, document, getChartDataSet(), getChartKind(), writer).write();
        writer.print("</c:dTable>");
    }

    private void writeSeriesOptions()
    {
        ChartDataSet chartDataSet = getChartDataSet();
        // The current chart kind's frame decides the plot area's look. Without a frame, a default
        // outline and border with fixed pattern codes 0 and 5 are built, and no shape holder or
        // shadow is used.
        DataLabelSet dataLabelSet = getChartKind().getFrame();
        ShapeFormatRecord shapeFormatRecord = null;
        BorderRecord borderRecord = null;
        ShapeHolderRecord shapeRecord = null;
        boolean showShadow = false;
        if (dataLabelSet == null)
        {
            shapeFormatRecord = ChartRecordFactory.createOutlineRecord();
            shapeFormatRecord.setPattern((short) 0);

            borderRecord = ChartRecordFactory.createPlainBorderRecord();
            borderRecord.setPattern((short) 5);
        }
        else
        {
            shapeFormatRecord = dataLabelSet.getShapeFormat();
            borderRecord = dataLabelSet.getBorder();
            shapeRecord = dataLabelSet.getShapeHolder();
            showShadow = dataLabelSet.hasShadow();
            // Only null or automatic records are replaced. Here the defaults keep their factory
            // pattern, unlike in the branch without a frame.
            if (shapeFormatRecord == null || shapeFormatRecord.isAuto())
            {
                shapeFormatRecord = ChartRecordFactory.createOutlineRecord();
            }

            if (borderRecord == null || borderRecord.isAuto())
            {
                borderRecord = ChartRecordFactory.createPlainBorderRecord();
            }

        }

        // This local shadows the writer field, so the PrintWriter is reached through this.writer.
        ChartShapePropertiesWriter writer = new ChartShapePropertiesWriter(imageRenderer, shapeFormatRecord,
                borderRecord, chartDataSet, getChartKind(), document, this.writer);

        // Line width 3 applies in both branches, while the shadow is enabled only when the frame
        // reports one.
        writer.setLineWidth(3);
        if (showShadow)
        {
            writer.setShadowEnabled(true);
        }

        // The shape holder stays null when the chart kind has no frame.
        writer.setShapeRecord(shapeRecord);
        writer.write();
    }

    private void writeSeries(ChartDataSet dataSet)
    {
        ArrayList chartKindsList = dataSet.getChartKinds();
        for (int i = 0; i < chartKindsList.size(); i++)
        {
            ChartKind kind = (ChartKind) chartKindsList.get(i);
            // Kinds rejected by hasNoSpecialTypes get no axis writer. Even so, i stays the kind's
            // index in the full list, matching the group index its series writers received in
            // writePoints.
            if (XlsxWriteUtils.hasNoSpecialTypes(kind))
            {
                ChartAxisWriter chartAxisWriter = new ChartAxisWriter(getIds(), dataSet, kind, drawing,
                        document, imageRenderer, writer);
                chartAxisWriter.setGroupIndex(i);
                chartAxisWriter.write();
            }
        }
    }

    public void beforeWrite()
    {
        // Hook for subclasses; does nothing by default.
    }

    private void writePoints(ChartDataSet chartDataSet)
    {
        // One series writer per series of each chart kind
        ArrayList chartKindsList = chartDataSet.getChartKinds();
        for (int i = 0; i < chartKindsList.size(); i++)
        {
            ChartKind kind = (ChartKind) chartKindsList.get(i);
            ArrayList serieses = kind.getChartObjects();
            for (int j = 0; j < serieses.size(); j++)
            {
                // chooseWriter returns null for unmapped type codes, and those chart objects are
                // skipped without output.
                ChartSeriesWriter currentWriter = chooseWriter(
                        chartDataSet, (ChartObject) serieses.get(j),
                        kind);
                if (currentWriter != null)
                {
                    currentWriter.setGroupIndex(i);
                    currentWriter.write();
                }
            }
        }
    }

    private ChartSeriesWriter chooseWriter(ChartDataSet dataSet,
            ChartObject chartObject, ChartKind kind)
    {
        type = XlsxWriteUtils.resolveChartType(chartObject, kind);

        // Fall back to the group's type, then to the series' own type
        if (type == 17)
        {
            type = XlsxWriteUtils.getChartGroupCode(getChartDataSet(), kind, chartObject);

            // For example, if the resolved type is 17 and the group code is 99, the object's
            // default type decides the writer. That value is switched on even if no case matches
            // it.
            if (type == 17 || type == 99)
            {
                type = chartObject.getDefaultType();
            }
        }

        // Several codes share one writer class: 2, 3 and 48 to 51 all yield LineChartWriter. The
        // pie writer is the only one built without the shared ids.
        switch (type)
        {
            case 0:
            case 1:
            case 6:
            case 7:
                return new BarChartExporter(
                        context, imageRenderer, getIds(), dataSet,
                        chartObject, kind, document, writer);
            case 2:
            case 3:
                return new LineChartWriter(
                        context, imageRenderer, getIds(), dataSet, chartObject,
                        kind, document, writer);
            case 4:
            case 8:
            case 15:
                return new PieChartWriter(context, imageRenderer, dataSet, chartObject,
                        kind, document, writer);
            case 5:
            case 9:
            case 11:
            case 14:
                return new BubbleChartExporter(
                        context, imageRenderer, getIds(), dataSet, chartObject,
                        kind, document, writer);
            case 10:
                return new ScatterChartWriter(
                        context, imageRenderer, getIds(), dataSet, chartObject,
                        kind, document, writer);
            case 48:
            case 49:
            case 50:
            case 51:
                return new LineChartWriter(context, imageRenderer, getIds(), dataSet,
                        chartObject, kind, document, writer);
            default:
                return null;
        }
    }

    /**
     * This returns the array itself, so a caller that writes into it changes the ids every other
     * writer sees.
     */
    protected int[] getIds()
    {
        return ids;
    }

    protected int getId(int index)
    {
        // Indexes 6 and above yield -1 instead of throwing.
        if (index >= ids.length)
        {
            return -1;
        }
        return ids[index];
    }

    protected byte getType()
    {
        return type;
    }
}
