package com.tf.cvcalc.ctrl.filter;

import com.tf.calc.doc.CalcChartDocument;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.ctrl.filter.biff.escher.EscherShapeReader;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.ctrl.filter.chart.ChartClientAnchor;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartGroup;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartLines;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.ChartTextSettings;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.DataLabelSet;
import com.tf.cvcalc.doc.chart.DataPoint;
import com.tf.cvcalc.doc.chart.LabelStyle;
import com.tf.cvcalc.doc.chart.Legend;
import com.tf.cvcalc.doc.chart.PointFormat;
import com.tf.cvcalc.doc.chart.SeriesAxis;
import com.tf.cvcalc.doc.chart.SeriesEntry;
import com.tf.cvcalc.doc.chart.rec.Bar3DShapeRecord;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.BubbleRecord;
import com.tf.cvcalc.doc.chart.rec.CategoryRangeRecord;
import com.tf.cvcalc.doc.chart.rec.ChartFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ChartRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.DateRangeRecord;
import com.tf.cvcalc.doc.chart.rec.ErrorBarRecord;
import com.tf.cvcalc.doc.chart.rec.ExplosionRecord;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.cvcalc.doc.chart.rec.LegendRecord;
import com.tf.cvcalc.doc.chart.rec.MarkerRecord;
import com.tf.cvcalc.doc.chart.rec.NumFmtRecord;
import com.tf.cvcalc.doc.chart.rec.PieSplitRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesDataRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesNameRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.TickRecord;
import com.tf.cvcalc.doc.chart.rec.TrendlineRecord;
import com.tf.cvcalc.doc.chart.rec.ValueRangeRecord;
import com.tf.cvcalc.doc.chart.rec.View3DRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.BubbleTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.CT_PieSer;
import com.tf.cvcalc.doc.chart.rec.charttype.ChartTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.FilledRadarChartType;
import com.tf.cvcalc.doc.chart.rec.charttype.PieFormat;
import com.tf.cvcalc.doc.chart.rec.charttype.RadarChartType;
import com.tf.cvcalc.doc.chart.rec.charttype.StackedTypeRecord;

import com.tf.drawing.AbstractShape;
import com.tf.drawing.DrawingContainer;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.RelativeBounds;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the chart filter of a sheet: it builds the charts of the sheet's chart substreams
 * into the model the subclass creates with {@link #createChart(CalcDocument)}.
 */
public abstract class BaseChartFilter {

    /** The sheet whose charts are read: a chart sheet, or the worksheet that holds chart shapes. */
    protected final CalcDocument document;
    /** The drawing shapes of the sheet by their object id, which embedded charts belong to. */
    protected final Map shapeMap;
    /** True when the chart's strings are Unicode (a BIFF8 file); the loaders pass their BIFF8 test. */
    protected final boolean isBiff8;

    protected BaseChartFilter(CalcDocument document, Map shapeMap, boolean isBiff8) {
        this.document = document;
        this.shapeMap = shapeMap;
        this.isBiff8 = isBiff8;
    }

    /** Creates the empty chart that a chart of the sheet is read into. */
    protected abstract ChartDataSet createChart(CalcDocument document);

    // ---------------------------------------------------------------- the BIFF8 chart substream

    private static final int EOF = 0x000A, BEGIN = 0x1033, END = 0x1034, SERIES = 0x1003,
            SERIESTEXT = 0x100D, TEXT = 0x1025, FONTX = 0x1026, OBJECTLINK = 0x1027,
            AXISPARENT = 0x1041, AXIS = 0x101D, CHARTFORMAT = 0x1014, LEGEND = 0x1015,
            SERTOCRT = 0x1045, SERPARENT = 0x104A, DEFAULTTEXT = 0x1024, CHART = 0x1002,
            DATAFORMAT = 0x1006, LINEFORMAT = 0x1007, AREAFORMAT = 0x100A, FRAME = 0x1032,
            DROPBAR = 0x103D, AXISLINE = 0x1021, CRTLINE = 0x101C, LEGENDEXCEPTION = 0x1043,
            MSODRAWING = 0x00EC, OBJ = 0x005D, TXO = 0x01B6;
    /** The OfficeArt records a chart's drawing is walked by: shape, client anchor. */
    private static final int FSP = 0xF00A, CLIENT_ANCHOR = 0xF010;

    /** A TEXT block being read: its record, font, link and text. */
    private static final class TextBlock {
        byte[] body;
        short font;
        int link, series, point;
        SeriesNameRecord text;
        DataLabelSet frame;
        /** The body of its DataLabExtContents record: separator and series-name flag. */
        byte[] extContents;
        /** True for the text of a DEFAULTTEXT record. */
        boolean defaultText;
    }

    /** A FRAME or DROPBAR block being read: its record and its line and area formats. */
    private static final class FrameBlock {
        int sid;
        byte[] body;
        BorderRecord border;
        ShapeFormatRecord area;
    }

    /** The text format of a LEGENDEXCEPTION block, which its TEXT block gives. */
    private static final class EntryBlock {
        LabelStyle style;
    }

    /**
     * Reads the records of a chart substream, whose BOF is current, up to its EOF into a new
     * chart: axis groups, chart groups and their type records, axes, series with their links and
     * names, legend, titles and labels (TEXT blocks placed by their OBJECTLINK), the formats of
     * series and points (DATAFORMAT blocks), frames, axis lines and the lines of chart groups.
     * A chart sheet takes the size of the CHART record as its visible size. The shapes of the
     * substream's drawing become the chart's user shapes.
     * @param stream the loader; without isBiff8 (BIFF5) the series texts are not read
     */
    public ChartDataSet read(RecordStream stream) throws IOException {
        // createChart must return a CalcChartDocument; any other ChartDataSet throws
        // ClassCastException here.
        CalcChartDocument chart = (CalcChartDocument) createChart(document);
        // The stack of open blocks. BEGIN pushes the object of the record just before it, and END
        // pops it and hands it to the block below.
        ArrayDeque<Object> open = new ArrayDeque<>();
        // Series in reading order. Their index is the series number an OBJECTLINK refers to in
        // placeTexts.
        List<ChartSeries> series = new ArrayList<>();
        List<TextBlock> texts = new ArrayList<>();
        // The object a following BEGIN would open. Cases that start no block either leave it or
        // clear it.
        Object last = null;
        ChartKind kind = null;
        ChartObject group = null;
        SeriesAxis axis = null;
        Legend legend = null;
        // Counts nested substreams opened by 0x0809 records inside this one, so their EOFs do not
        // end the chart.
        int depth = 0;
        // The line kind from the last AXISLINE or CRTLINE. Only the LINEFORMAT right after it uses
        // it.
        int lineId = -1;
        // The MSODRAWING bodies, joined in order into one OfficeArt stream that is read after the
        // loop.
        ByteArrayOutputStream drawing = new ByteArrayOutputStream();
        List<Integer> objectIds = new ArrayList<>();
        Map<Integer, ClientTextbox> objectTexts = new HashMap<>();
        while (true) {
            stream.readRecord();
            int sid = stream.getRecordType();
            if (sid == 0x0809) {
                depth++;
            }
            // Post-decrement: an EOF at depth 0 is this substream's own and ends the loop. An
            // inner EOF only closes one nesting level.
            if (sid == EOF && depth-- == 0) {
                break;
            }
            // Read before the switch, so every record, handled or not, is consumed whole.
            byte[] body = stream.readBytes(stream.getRecordLength());
            // The innermost open block, which records between BEGIN and END belong to.
            Object top = open.peek();
            switch (sid) {
                // A BEGIN with nothing before it opens a block owned by the filter itself;
                // closeFrame takes that as the whole chart.
                case BEGIN: open.push(last == null ? this : last); last = null; break;
                case END:
                    // An END with nothing open pops null and attaches nothing.
                    Object closed = open.isEmpty() ? null : open.pop();
                    // The block that stays open, the parent of the one just closed.
                    Object owner = open.peek();
                    if (closed instanceof ChartSeries) {
                        // Series join the chart only when their block closes, so their name,
                        // formula and points have been read by then.
                        chart.addSeries((ChartSeries) closed);
                    } else if (closed instanceof DataPoint && owner instanceof ChartSeries) {
                        ((ChartSeries) owner).addDataPoint((DataPoint) closed);
                    } else if (closed instanceof DataPoint && owner instanceof ChartObject) {
                        ((ChartObject) owner).setDataPoint((DataPoint) closed);
                    } else if (closed instanceof FrameBlock) {
                        closeFrame((FrameBlock) closed, owner, chart);
                    } else if (closed instanceof EntryBlock && owner instanceof ChartSeries) {
                        ((ChartSeries) owner).addEntry(new SeriesEntry(((EntryBlock) closed).style));
                    } else if (closed instanceof TextBlock && owner instanceof EntryBlock) {
                        ((EntryBlock) owner).style = new LabelStyle(
                                new DataLabelRecord(((TextBlock) closed).body, ((TextBlock) closed).font));
                    } else if (closed instanceof TextBlock && owner instanceof Legend) {
                        ((Legend) owner).setLabelRecord(
                                new DataLabelRecord(((TextBlock) closed).body, ((TextBlock) closed).font));
                    } else if (closed instanceof TextBlock && ((TextBlock) closed).defaultText) {
                        // A DEFAULTTEXT's TEXT becomes the chart's default text settings and is
                        // not placed by OBJECTLINK.
                        chart.setTextSettings(new ChartTextSettings(label((TextBlock) closed)));
                    } else if (closed instanceof TextBlock) {
                        // Other texts wait until the end, when every series they may label exists.
                        texts.add((TextBlock) closed);
                    }
                    // Cleared so that a BEGIN right after an END opens under the filter, not under
                    // the closed block again.
                    last = null;
                    break;
                case CHART:
                    // Only width and height, at bytes 8 and 12, are used. 49152 is 65536 * 3 / 4:
                    // 16.16 to points, then 4/3 pixels per point. So 480 points (31457280) gives
                    // 640 pixels.
                    if (document.getSheetType() == 2 && body.length >= 16) {
                        // x, y, width and height in points (16.16 fixed point), as pixels at 96 dpi
                        document.setVisibleSize(new Dimension(i32(body, 8) / 49152, i32(body, 12) / 49152));
                    }
                    break;
                case DATAFORMAT:
                    // Opens a point's format block. The format records inside it are added to this
                    // point.
                    last = new DataPoint(new PointFormat(body));
                    break;
                case LINEFORMAT: case AREAFORMAT: case 0x1009: case 0x100B: case 0x105D: case 0x105F:
                    // Built before its owner is known. If no branch below takes it, the record is
                    // dropped.
                    ChartRecord format = formatRecord(sid, body);
                    if (top instanceof DataPoint) {
                        ((DataPoint) top).add(format);
                    } else if (top instanceof FrameBlock && sid == LINEFORMAT) {
                        ((FrameBlock) top).border = (BorderRecord) format;
                    } else if (top instanceof FrameBlock && sid == AREAFORMAT) {
                        ((FrameBlock) top).area = (ShapeFormatRecord) format;
                    } else if (top == axis && axis != null && sid == LINEFORMAT) {
                        // The axis line goes to the kind named by the preceding AXISLINE, or to -1
                        // if none came.
                        axis.setLine(lineId, (BorderRecord) format);
                    } else if (top == axis && axis != null && sid == AREAFORMAT) {
                        axis.add(format);
                    } else if (top == group && group != null && sid == LINEFORMAT && lineId >= 0) {
                        // Chart-group lines need a CRTLINE before them. Without one, lineId is -1
                        // and the format is dropped.
                        group.setLines(lineId, new ChartLines((BorderRecord) format));
                    }
                    // A line kind applies to one format record only.
                    lineId = -1;
                    break;
                case AXISLINE: case CRTLINE:
                    lineId = u16(body, 0);
                    break;
                case FRAME: case DROPBAR:
                    FrameBlock frame = new FrameBlock();
                    frame.sid = sid;
                    frame.body = body;
                    last = frame;
                    break;
                case MSODRAWING:
                    drawing.writeBytes(body);
                    break;
                case OBJ:
                    // Only OBJ records with 0x15 in their first field give an id, taken from bytes
                    // 6 and 7. A following TXO is keyed by it.
                    if (u16(body, 0) == 0x15) {
                        objectIds.add(u16(body, 6));
                    }
                    break;
                case TXO:
                    if (!objectIds.isEmpty()) {
                        // A TXO belongs to the last collected object id. A TXO before any such OBJ
                        // is skipped.
                        objectTexts.put(objectIds.get(objectIds.size() - 1), textBox(body, stream));
                    }
                    break;
                case LEGENDEXCEPTION:
                    // Bit 1 of the flags at byte 2 clear: the entry is added at once with no
                    // style. Set: a block opens whose TEXT gives the entry's style.
                    if (top instanceof ChartSeries && (u16(body, 2) & 2) == 0) {
                        ((ChartSeries) top).addEntry(new SeriesEntry(null));
                    } else if (top instanceof ChartSeries) {
                        last = new EntryBlock();
                    }
                    break;
                case SERIES:
                    ChartSeries s = new ChartSeries(series.size());
                    s.add(new SeriesDataRecord(body));
                    series.add(s);
                    last = s;
                    break;
                case 0x1051:
                    if (top instanceof ChartSeries) {
                        ((ChartSeries) top).add(new FormulaRecord(body));
                    }
                    break;
                case SERIESTEXT:
                    // Inside a series this is its name. Inside a TEXT block it is the label's rich
                    // text.
                    if (isBiff8 && top instanceof ChartSeries) {
                        ((ChartSeries) top).setNameRecord(new SeriesNameRecord(body));
                    } else if (isBiff8 && top instanceof TextBlock) {
                        ((TextBlock) top).text = new SeriesNameRecord(body);
                    }
                    break;
                case SERTOCRT:
                    if (top instanceof ChartSeries) {
                        ((ChartSeries) top).setChartIndex(u16(body, 0));
                    }
                    break;
                case SERPARENT:
                    // Stored one less than read: 1 becomes 0, and 0 becomes -1.
                    if (top instanceof ChartSeries) {
                        ((ChartSeries) top).setParent(u16(body, 0) - 1);
                    }
                    break;
                case 0x104B:
                    if (top instanceof ChartSeries) {
                        ((ChartSeries) top).add(new TrendlineRecord(body));
                    }
                    break;
                case 0x105B:
                    if (top instanceof ChartSeries) {
                        ((ChartSeries) top).add(new ErrorBarRecord(body));
                    }
                    break;
                case AXISPARENT:
                    // Axes and chart groups read after this record join this axis group.
                    kind = new ChartKind();
                    chart.addChartKind(kind);
                    last = kind;
                    break;
                case AXIS:
                    axis = new SeriesAxis();
                    // Only axis types 0 to 2 are set on the group. Any other still becomes the
                    // open axis but is attached to nothing.
                    if (kind != null && u16(body, 0) < 3) {
                        kind.setAxis(u16(body, 0), axis);
                    }
                    last = axis;
                    break;
                case 0x101F: case 0x1020: case 0x101E: case 0x104E: case 0x1062:
                    if (top == axis && axis != null) {
                        axis.add(axisRecord(sid, body));
                    }
                    break;
                case CHARTFORMAT:
                    group = new ChartObject();
                    group.add(new ChartFormatRecord(body));
                    // A chart group read before any AXISPARENT still takes its records but joins
                    // no axis group.
                    if (kind != null) {
                        kind.addChartObject(group);
                    }
                    last = group;
                    break;
                case 0x1017: case 0x1018: case 0x1019: case 0x101A: case 0x101B: case 0x103E:
                case 0x103F: case 0x1040: case 0x1061: case 0x1067: case 0x103A:
                    if (top == group && group != null) {
                        group.add(groupRecord(sid, body));
                    }
                    break;
                case LEGEND:
                    legend = new Legend(new LegendRecord(body));
                    chart.setLegend(legend);
                    last = legend;
                    break;
                case DEFAULTTEXT:
                    // Marks that the next TEXT belongs to a DEFAULTTEXT. Only its being an Integer
                    // is tested.
                    last = Integer.valueOf(u16(body, 0));
                    break;
                case TEXT:
                    TextBlock text = new TextBlock();
                    text.body = body;
                    text.defaultText = last instanceof Integer;
                    last = text;
                    break;
                case FONTX:
                    // The file's font index, mapped through the filter settings to the model's
                    // font table.
                    if (top instanceof TextBlock) {
                        ((TextBlock) top).font = (short) stream.getFilterSettings().getFontIndex(u16(body, 0));
                    }
                    break;
                case OBJECTLINK:
                    // What the text labels, plus series and point numbers. In placeTexts a point
                    // of 0xFFFF becomes -1.
                    if (top instanceof TextBlock) {
                        ((TextBlock) top).link = u16(body, 0);
                        ((TextBlock) top).series = u16(body, 2);
                        ((TextBlock) top).point = u16(body, 4);
                    }
                    break;
                // Kept as the TEXT block's DataLabExtContents body, which label passes on unread.
                case 0x086B:
                    if (top instanceof TextBlock) {
                        ((TextBlock) top).extContents = body;
                    }
                    break;
                default:
                    // Any other record clears last, so a BEGIN after it opens a block owned by the
                    // filter.
                    last = null;
            }
        }
        // Texts are placed after the loop, when all series are known.
        placeTexts(chart, texts, series);
        if (drawing.size() > 0) {
            readUserShapes(chart, drawing.toByteArray(), stream.getDocument(), objectIds, objectTexts);
        }
        return chart;
    }

    /**
     * The text of a TXO record and its font runs, which the CONTINUE records after it hold (they
     * follow its 18 bytes): an option byte and the characters, then a run of 8 bytes for each
     * start: the character and the font index.
     */
    private static ClientTextbox textBox(byte[] body, RecordStream stream) {
        int length = u16(body, 10);
        // No characters, or no data after the 18 bytes: the result is an empty text with no runs.
        if (length == 0 || body.length <= 18) {
            return new ClientTextbox("", new FormatRun[0]);
        }
        // Bit 0 of the option byte selects 16-bit UTF-16LE characters over one byte each.
        boolean wide = (body[18] & 1) != 0;
        // Clamped to the characters present. 10 wide characters need 20 bytes after byte 19; with
        // 15 bytes there, length becomes 7.
        length = Math.min(length, (body.length - 19) / (wide ? 2 : 1));
        String text = new String(body, 19, wide ? 2 * length : length,
                wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
        List<FormatRun> runs = new ArrayList<>();
        // Runs follow the characters, 8 bytes each. A tail shorter than 8 bytes is ignored.
        for (int at = 19 + (wide ? 2 * length : length); at + 8 <= body.length; at += 8) {
            // Runs starting at or past the end of the text are dropped.
            if (u16(body, at) < text.length()) {
                runs.add(new FormatRun((short) u16(body, at),
                        (short) stream.getFilterSettings().getFontIndex(u16(body, at + 2))));
            }
        }
        if (runs.isEmpty() || runs.get(0).getStart() != 0) { // the text before the first run: font 0
            runs.add(0, new FormatRun((short) 0, (short) stream.getFilterSettings().getFontIndex(0)));
        }
        return new ClientTextbox(text, runs.toArray(new FormatRun[0]));
    }

    /**
     * Reads the shapes of a chart's drawing as the chart's user shapes. Each is anchored in the
     * chart area (OfficeArtClientAnchorChart: flags, then left, top, right and bottom in 1/4000
     * of its width or height); shapes without such an anchor, the children of groups, are left
     * out. A worksheet keeps its own drawing; a chart sheet takes the chart's, which the writers
     * ask how its connectors are glued.
     */
    private void readUserShapes(CalcChartDocument chart, byte[] data, Workbook book,
            List<Integer> objectIds, Map<Integer, ClientTextbox> texts) {
        // Saved first, because readDrawing replaces the sheet's drawing context with the chart's
        // shapes.
        DrawingContainer sheetDrawing = document.getDrawingContext();
        EscherShapeReader.readDrawing(data, document, book, objectIds, texts, new ArrayList<>(),
                new HashMap<>());
        DrawingContainer shapes = document.getDrawingContext();
        if (document.getSheetType() != 2) {
            document.setDrawingContext(sheetDrawing);
        }
        int shapeId = -1;
        // A flat walk over record headers. A container (low 4 bits 0xF) is entered by stepping
        // over its 8-byte header only, and an atom is skipped with its length. Negative lengths
        // count as 0, so the walk always moves on.
        for (int at = 0; at + 8 <= data.length;
                at += (data[at] & 0xF) == 0xF ? 8 : 8 + Math.max(0, i32(data, at + 4))) {
            int type = u16(data, at + 2);
            if (type == FSP) {
                // The shape id at the start of the FSP body. A CLIENT_ANCHOR after it belongs to
                // this shape.
                shapeId = i32(data, at + 8);
            }
            // 26 bytes: an 8-byte header, 2 bytes of flags and four 4-byte coordinates.
            DrawingShape shape = type == CLIENT_ANCHOR && at + 26 <= data.length
                    ? shapes.findShapeById(shapeId) : null;
            // Coordinates become fractions: 2000 is 0.5 of the chart's width or height.
            if (shape != null) {
                ((AbstractShape) shape).setAnchor(new ChartClientAnchor(new RelativeBounds(
                        i32(data, at + 10) / 4000d, i32(data, at + 14) / 4000d,
                        i32(data, at + 18) / 4000d, i32(data, at + 22) / 4000d)));
            }
        }
        ((List<?>) shapes.getShapeList()).removeIf(
                shape -> !(((DrawingShape) shape).getAnchor() instanceof ChartClientAnchor));
        // A chart whose shapes all lacked a chart anchor gets no user shapes.
        if (shapes.getShapeList().getShapeCount() > 0) {
            chart.setUserShapes(shapes);
        }
    }

    /** Places the texts by their OBJECTLINK: 1 chart title (unless deleted), 2 value axis, 3 category axis, 4 data label. */
    private void placeTexts(CalcChartDocument chart, List<TextBlock> texts,
            List<ChartSeries> series) {
        // Axis titles go to the first axis group only. Without an axis group they are dropped.
        ChartKind kind = chart.getChartKinds().isEmpty() ? null : chart.getChartKind(0);
        for (TextBlock text : texts) {
            DataLabelInfo label = label(text);
            if (text.link == 1 && !label.getTextFormat().isDeleted()) {
                chart.setTitle(label);
            } else if ((text.link == 2 || text.link == 3) && kind != null) {
                // true for link 3, the category axis.
                kind.setLabelInfo(text.link == 3, label);
            } else if (text.link == 4 && text.series < series.size()) {
                // Point 0xFFFF becomes -1. Series numbers past those read were skipped by the test
                // above.
                series.get(text.series).setDataLabel(text.point == 0xFFFF ? -1 : text.point, label);
            }
        }
    }

    /**
     * Rich text and ext contents are set only when read; the frame is set even when it is null.
     */
    private static DataLabelInfo label(TextBlock text) {
        DataLabelInfo label = new DataLabelInfo(
                new DataLabelRecord(text.body, text.font));
        if (text.text != null) {
            label.setRichText(text.text);
        }
        label.setFrame(text.frame);
        if (text.extContents != null) {
            label.setExtContents(text.extContents);
        }
        return label;
    }

    /**
     * Hands a FRAME to what it frames: a text, the legend, the plot area of an axis group or the
     * whole chart; a DROPBAR's line to its chart group as up and down bars (the first of the two).
     */
    private static void closeFrame(FrameBlock block, Object owner, CalcChartDocument chart) {
        if (block.sid == DROPBAR) {
            if (owner instanceof ChartObject && ((ChartObject) owner).getLineFormat() == null) {
                ((ChartObject) owner).setLines(ChartObject.UP_DOWN_BARS, new ChartLines(block.border));
            }
            return;
        }
        DataLabelSet frame = new DataLabelSet(block.body, block.border, block.area, null);
        if (owner instanceof TextBlock) {
            ((TextBlock) owner).frame = frame;
        } else if (owner instanceof ChartGroup) {
            ((ChartGroup) owner).setFrame(frame);
        } else if (owner instanceof BaseChartFilter) {
            // The owner is the filter when the FRAME's BEGIN had no object before it, so this
            // frame is the chart's own and goes to the plot area.
            chart.getPlotArea().setFrame(frame);
        }
    }

    /**
     * A record of a DATAFORMAT, FRAME, DROPBAR or axis block: line, area, marker, pie slice,
     * series options or bar shape.
     */
    private static ChartRecord formatRecord(int sid, byte[] body) {
        switch (sid) {
            case LINEFORMAT: return new BorderRecord(body);
            case AREAFORMAT: return new ShapeFormatRecord(body);
            case 0x1009: return new MarkerRecord(body);
            case 0x100B: return new ExplosionRecord(body);
            case 0x105D: return new BubbleRecord(body);
            // 0x105F and any other sid end up here as a bar shape record. read passes only the six
            // format sids.
            default: return new Bar3DShapeRecord(body);
        }
    }

    private static ChartRecord axisRecord(int sid, byte[] body) {
        switch (sid) {
            case 0x101F: return new ValueRangeRecord(body);
            case 0x1020: return new CategoryRangeRecord(body);
            case 0x101E: return new TickRecord(body);
            case 0x104E: return new NumFmtRecord(body);
            // 0x1062 and any other sid end up here. read passes only the five axis sids.
            default: return new DateRangeRecord(body);
        }
    }

    private static ChartRecord groupRecord(int sid, byte[] body) {
        switch (sid) {
            case 0x1017: return new ChartTypeRecord(body);
            case 0x1018: case 0x101A: return new StackedTypeRecord(sid, body);
            case 0x1019: return new PieFormat(body);
            case 0x101B: return new BubbleTypeRecord(body);
            case 0x103E: return new RadarChartType(body);
            case 0x1040: return new FilledRadarChartType(body);
            case 0x1061: return new CT_PieSer(body);
            case 0x1067: return new PieSplitRecord(body);
            case 0x103A: return new View3DRecord(body);
            // 0x103F and any other group sid are kept as a raw record with its whole body.
            default: return new ChartRecord(sid, body, body.length);
        }
    }

    private static int i32(byte[] b, int at) {
        // Little-endian, low word first. Bytes past the end read as 0.
        return u16(b, at) | u16(b, at + 2) << 16;
    }

    private static int u16(byte[] b, int at) {
        // Reading past the body gives 0 instead of throwing, so a truncated record yields zero
        // fields.
        return at + 1 < b.length ? (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 : 0;
    }
}
