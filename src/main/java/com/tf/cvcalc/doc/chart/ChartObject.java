package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.ChartFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ChartRecord;
import com.tf.cvcalc.doc.chart.rec.PieSplitRecord;
import com.tf.cvcalc.doc.chart.rec.View3DRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.BubbleTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.CT_PieSer;
import com.tf.cvcalc.doc.chart.rec.charttype.ChartTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.FilledRadarChartType;
import com.tf.cvcalc.doc.chart.rec.charttype.PieFormat;
import com.tf.cvcalc.doc.chart.rec.charttype.RadarChartType;
import com.tf.cvcalc.doc.chart.rec.charttype.StackedTypeRecord;

/**
 * A chart group (a BIFF8 CRT block): the series of one chart type within an axis group, with
 * the chart-type record, the group's options, 3-D view, default data point format, default data
 * label and the lines or bars drawn between its points.
 *
 * <p>Chart types (see {@link #getDefaultType()}): 0 column or bar, 1 stacked column or bar, 2 line,
 * 3 stacked line, 4 pie, 5 scatter, 6 area, 7 stacked area, 8 doughnut, 9 radar, 10 surface,
 * 11 bubble, 14 filled radar, 15 pie-of-pie or bar-of-pie; 17 a stock chart candidate.
 */
public class ChartObject {

    /**
     * The ids of the lines a group may draw (the CrtLine record ids; 3 is leader lines), and of
     * its up and down bars.
     */
    public static final int DROP_LINES = 0, HIGH_LOW_LINES = 1, SERIES_LINES = 2, UP_DOWN_BARS = 4;
    /** The type a line group with high-low lines or up and down bars resolves to. */
    public static final byte STOCK = 17;
    /**
     * The surface record has no class of its own here, so it is matched by its record id.
     */
    private static final int SURFACE_SID = 0x103F;

    private ChartFormatRecord properties;
    private ChartRecord chartTypeRecord;
    private View3DRecord view3D;
    private PieSplitRecord splitRecord;
    private DataPoint dataPoint;
    private DataLabelInfo defaultLabel;
    /**
     * Five slots so that ids 0 to 4 fit; slot 3 holds leader lines, which no getter reads.
     */
    private final ChartLines[] lines = new ChartLines[5];

    /**
     * Takes a record of the block: ChartFormat, Chart3d, BopPopCustom, or the chart-type record
     * (Bar, Line, Pie, Area, Scatter, Radar, Surf, RadarArea, BopPop).
     */
    public void add(ChartRecord record) {
        // One record of each kind is kept, and a second record of the same kind replaces the
        // first.
        if (record instanceof ChartFormatRecord) {
            properties = (ChartFormatRecord) record;
        } else if (record instanceof View3DRecord) {
            view3D = (View3DRecord) record;
        } else if (record instanceof PieSplitRecord) {
            splitRecord = (PieSplitRecord) record;
        } else {
            // Any record not matched above is taken as the chart-type record, so the order of
            // these checks matters.
            chartTypeRecord = record;
        }
    }

    /** Sets the default format of the group's data points. */
    public void setDataPoint(DataPoint dataPoint) {
        this.dataPoint = dataPoint;
    }

    /** Sets the default data label text of the group's series. */
    public void setDefaultLabel(DataLabelInfo defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    /** Sets lines or bars of the group, by the ids of this class. */
    public void setLines(int id, ChartLines chartLines) {
        lines[id] = chartLines;
    }

    public ChartRecord getChartTypeRecord() {
        return chartTypeRecord;
    }

    /** The chart type; {@link #STOCK} for a line group with high-low lines or up and down bars. */
    public byte getChartType() {
        // Only a line group turns into STOCK, stacked or not. A column or area group with the same
        // lines or bars keeps its own type.
        if (chartTypeRecord != null && chartTypeRecord.getSid() == StackedTypeRecord.LINE
                && (hasLines() || getLineFormat() != null)) {
            return STOCK;
        }
        return getDefaultType();
    }

    /** The chart type the chart-type record gives, as listed in the class comment; -1 if unknown. */
    public byte getDefaultType() {
        // The instanceof tests run in this order, so a record matching more than one class gets
        // the type of the first match.
        ChartRecord type = chartTypeRecord;
        if (type instanceof ChartTypeRecord) {
            return (byte) (((ChartTypeRecord) type).isStacked() ? 1 : 0);
        } else if (type instanceof StackedTypeRecord) {
            boolean stacked = ((StackedTypeRecord) type).isStacked();
            return (byte) (type.getSid() == StackedTypeRecord.LINE ? (stacked ? 3 : 2) : (stacked ? 7 : 6));
        } else if (type instanceof PieFormat) {
            // A pie with a hole is a doughnut: hole size 50 gives 8, and hole size 0 gives 4.
            return (byte) (((PieFormat) type).getHoleSize() > 0 ? 8 : 4);
        } else if (type instanceof BubbleTypeRecord) {
            // A bubble-type record without bubbles is a scatter group (5).
            return (byte) (((BubbleTypeRecord) type).isBubbles() ? 11 : 5);
        } else if (type instanceof RadarChartType) {
            return 9;
        } else if (type instanceof FilledRadarChartType) {
            return 14;
        } else if (type instanceof CT_PieSer) {
            return 15;
        } else if (type != null && type.getSid() == SURFACE_SID) {
            return 10;
        }
        return -1;
    }

    /** The group's options (vary colours). */
    public ChartFormatRecord getProperties() {
        return properties;
    }

    public View3DRecord getView3D() {
        return view3D;
    }

    /** The custom split of a pie-of-pie or bar-of-pie group, or null. */
    public PieSplitRecord getSplitRecord() {
        return splitRecord;
    }

    /** The default format of the group's data points, or null. */
    public DataPoint getDataPoint() {
        return dataPoint;
    }

    /** The default data label text of the group's series, or null. */
    public DataLabelInfo getDefaultLabel() {
        return defaultLabel;
    }

    public ChartLines getDropLines() {
        return lines[DROP_LINES];
    }

    public ChartLines getSeriesLines() {
        return lines[SERIES_LINES];
    }

    /** True if the group draws high-low lines. */
    public boolean hasLines() {
        return lines[HIGH_LOW_LINES] != null;
    }

    /** The up and down bars of the group, or null. */
    public ChartLines getLineFormat() {
        return lines[UP_DOWN_BARS];
    }

    /** True if the series of the group may show markers (line, scatter and radar groups). */
    public boolean isEnabled() {
        ChartRecord type = chartTypeRecord;
        // Since && binds tighter than ||, the three cases are a radar record, a bubble-type record
        // without bubbles (scatter) and a line record.
        return type instanceof RadarChartType
                || type instanceof BubbleTypeRecord && !((BubbleTypeRecord) type).isBubbles()
                || type != null && type.getSid() == StackedTypeRecord.LINE;
    }

    /** True for a column or bar group. */
    public boolean isBar() {
        return chartTypeRecord instanceof ChartTypeRecord;
    }

    /** True for a stacked column, bar or line group. */
    public boolean isStacked() {
        // Area groups are left to isStackedArea, so only column, bar and line groups count here.
        if (chartTypeRecord instanceof ChartTypeRecord) {
            return ((ChartTypeRecord) chartTypeRecord).isStacked();
        }
        return chartTypeRecord instanceof StackedTypeRecord
                && chartTypeRecord.getSid() == StackedTypeRecord.LINE
                && ((StackedTypeRecord) chartTypeRecord).isStacked();
    }

    /** True for a stacked area group. */
    public boolean isStackedArea() {
        return chartTypeRecord instanceof StackedTypeRecord
                && chartTypeRecord.getSid() == StackedTypeRecord.AREA
                && ((StackedTypeRecord) chartTypeRecord).isStacked();
    }

    /** True for a group stacked to 100 percent. */
    public boolean isPercentStacked() {
        if (chartTypeRecord instanceof ChartTypeRecord) {
            return ((ChartTypeRecord) chartTypeRecord).isPercentStacked();
        }
        // Unlike isStacked, this tests no record id, so both line and area groups count.
        return chartTypeRecord instanceof StackedTypeRecord
                && ((StackedTypeRecord) chartTypeRecord).isPercentStacked();
    }
}
