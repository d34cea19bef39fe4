package com.tf.cvcalc.ctrl.filter;

import com.tf.calc.doc.CalcChartDocument;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.ChartTextSettings;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.Legend;
import com.tf.cvcalc.doc.chart.SeriesAxis;
import com.tf.cvcalc.doc.chart.rec.CategoryRangeRecord;
import com.tf.cvcalc.doc.chart.rec.ChartFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ChartRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.DateRangeRecord;
import com.tf.cvcalc.doc.chart.rec.ErrorBarRecord;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.cvcalc.doc.chart.rec.LegendRecord;
import com.tf.cvcalc.doc.chart.rec.NumFmtRecord;
import com.tf.cvcalc.doc.chart.rec.PieSplitRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesDataRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesNameRecord;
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

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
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
    protected final boolean isTemp;

    protected BaseChartFilter(CalcDocument document, Map shapeMap, boolean isTemp) {
        this.document = document;
        this.shapeMap = shapeMap;
        this.isTemp = isTemp;
    }

    /** Creates the empty chart that a chart of the sheet is read into. */
    protected abstract ChartDataSet createChart(CalcDocument document);

    // ---------------------------------------------------------------- the BIFF8 chart substream

    private static final int EOF = 0x000A, BEGIN = 0x1033, END = 0x1034, SERIES = 0x1003,
            SERIESTEXT = 0x100D, TEXT = 0x1025, FONTX = 0x1026, OBJECTLINK = 0x1027,
            AXISPARENT = 0x1041, AXIS = 0x101D, CHARTFORMAT = 0x1014, LEGEND = 0x1015,
            SERTOCRT = 0x1045, SERPARENT = 0x104A, DEFAULTTEXT = 0x1024;

    /** A TEXT block being read: its record, font, link and text. */
    private static final class TextBlock {
        byte[] body;
        short font;
        int link, series, point;
        SeriesNameRecord text;
    }

    /**
     * Reads the records of a chart substream, whose BOF is current, up to its EOF into a new
     * chart: axis groups, chart groups and their type records, axes, series with their links and
     * names, legend, titles and labels (TEXT blocks placed by their OBJECTLINK). Formats of
     * frames, lines, areas and data points keep the model's defaults.
     * @param stream the loader; without isTemp (BIFF5) the series texts are not read
     */
    public ChartDataSet read(RecordStream stream) throws IOException {
        CalcChartDocument chart = (CalcChartDocument) createChart(document);
        ArrayDeque<Object> open = new ArrayDeque<>();
        List<ChartSeries> series = new ArrayList<>();
        List<TextBlock> texts = new ArrayList<>();
        Object last = null;
        ChartKind kind = null;
        ChartObject group = null;
        SeriesAxis axis = null;
        Legend legend = null;
        int depth = 0;
        while (true) {
            stream.readRecord();
            int sid = stream.getRecordType();
            if (sid == 0x0809) {
                depth++;
            }
            if (sid == EOF && depth-- == 0) {
                break;
            }
            byte[] body = stream.readBytes(stream.getRecordLength());
            Object top = open.peek();
            switch (sid) {
                case BEGIN: open.push(last == null ? this : last); break;
                case END:
                    Object closed = open.isEmpty() ? null : open.pop();
                    if (closed instanceof ChartSeries) {
                        chart.addSeries((ChartSeries) closed);
                    } else if (closed instanceof TextBlock && open.peek() instanceof Legend) {
                        ((Legend) open.peek()).setLabelRecord(
                                new DataLabelRecord(((TextBlock) closed).body, ((TextBlock) closed).font));
                    } else if (closed instanceof TextBlock && open.peek() instanceof Integer) {
                        chart.setTextSettings(new ChartTextSettings(label((TextBlock) closed)));
                    } else if (closed instanceof TextBlock) {
                        texts.add((TextBlock) closed);
                    }
                    last = null;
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
                    if (isTemp && top instanceof ChartSeries) {
                        ((ChartSeries) top).setNameRecord(new SeriesNameRecord(body));
                    } else if (isTemp && top instanceof TextBlock) {
                        ((TextBlock) top).text = new SeriesNameRecord(body);
                    }
                    break;
                case SERTOCRT:
                    if (top instanceof ChartSeries) {
                        ((ChartSeries) top).setChartIndex(u16(body, 0));
                    }
                    break;
                case SERPARENT:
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
                    kind = new ChartKind();
                    chart.addChartKind(kind);
                    last = kind;
                    break;
                case AXIS:
                    axis = new SeriesAxis();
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
                    last = Integer.valueOf(u16(body, 0));
                    break;
                case TEXT:
                    TextBlock text = new TextBlock();
                    text.body = body;
                    last = text;
                    break;
                case FONTX:
                    if (top instanceof TextBlock) {
                        ((TextBlock) top).font = (short) stream.getFilterSettings().getFontIndex(u16(body, 0));
                    }
                    break;
                case OBJECTLINK:
                    if (top instanceof TextBlock) {
                        ((TextBlock) top).link = u16(body, 0);
                        ((TextBlock) top).series = u16(body, 2);
                        ((TextBlock) top).point = u16(body, 4);
                    }
                    break;
                default:
            }
        }
        placeTexts(chart, texts, series);
        return chart;
    }

    /** Places the texts by their OBJECTLINK: 1 chart title, 2 value axis, 3 category axis, 4 data label. */
    private void placeTexts(CalcChartDocument chart, List<TextBlock> texts,
            List<ChartSeries> series) {
        ChartKind kind = chart.getChartKinds().isEmpty() ? null : chart.getChartKind(0);
        for (TextBlock text : texts) {
            DataLabelInfo label = label(text);
            if (text.link == 1) {
                chart.setTitle(label);
            } else if ((text.link == 2 || text.link == 3) && kind != null) {
                kind.setLabelInfo(text.link == 3, label);
            } else if (text.link == 4 && text.series < series.size()) {
                series.get(text.series).setDataLabel(text.point == 0xFFFF ? -1 : text.point, label);
            }
        }
    }

    private static DataLabelInfo label(TextBlock text) {
        DataLabelInfo label = new DataLabelInfo(
                new DataLabelRecord(text.body, text.font));
        if (text.text != null) {
            label.setRichText(text.text);
        }
        return label;
    }

    private static ChartRecord axisRecord(int sid, byte[] body) {
        switch (sid) {
            case 0x101F: return new ValueRangeRecord(body);
            case 0x1020: return new CategoryRangeRecord(body);
            case 0x101E: return new TickRecord(body);
            case 0x104E: return new NumFmtRecord(body);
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
            default: return new ChartRecord(sid, body, body.length);
        }
    }

    private static int u16(byte[] b, int at) {
        return at + 1 < b.length ? (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 : 0;
    }
}
