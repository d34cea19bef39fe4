package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.ChartRecord;
import com.tf.cvcalc.doc.chart.rec.ErrorBarRecord;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesDataRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesNameRecord;
import com.tf.cvcalc.doc.chart.rec.TrendlineRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A series of a chart (a BIFF8 SERIESFORMAT block): its data types and counts, the links of its
 * name, values, categories and bubble sizes, its formats, the chart group it belongs to and its
 * legend entries. A trendline or an error bar is a series of its own that names its parent
 * series.
 */
public class ChartSeries {

    private final int index;
    private SeriesDataRecord seriesData;
    /**
     * One slot per link type (name, values, categories, bubble sizes), indexed by the
     * FormulaRecord ids.
     */
    private final FormulaRecord[] links = new FormulaRecord[4];
    private SeriesNameRecord nameRecord;
    private DataPoint seriesFormat;
    private final ArrayList<DataPoint> dataPoints = new ArrayList<>();
    private final Map<Integer, DataLabelInfo> dataLabels = new HashMap<>();
    private final ArrayList<SeriesEntry> entries = new ArrayList<>();
    /**
     * This stays 0, the first chart group, until SerToCrt sets it.
     */
    private int chartIndex;
    /**
     * This stays 0 until set, and appliesTo never matches 0 for a series index of 0 or more.
     */
    private int parent;
    private TrendlineRecord trendline;
    private ErrorBarRecord errorBar;

    /** @param index the position of the series in the chart's file order */
    public ChartSeries(int index) {
        this.index = index;
    }

    /** Takes a record of the block: Series, BRAI, SerAuxTrend or SerAuxErrBar. */
    public void add(ChartRecord record) {
        if (record instanceof SeriesDataRecord) {
            seriesData = (SeriesDataRecord) record;
        } else if (record instanceof FormulaRecord) {
            FormulaRecord link = (FormulaRecord) record;
            // Link types beyond the four slots are dropped and not stored.
            if (link.getLinkType() < links.length) {
                // A second link of the same type replaces the first.
                links[link.getLinkType()] = link;
            }
        } else if (record instanceof TrendlineRecord) {
            trendline = (TrendlineRecord) record;
        } else if (record instanceof ErrorBarRecord) {
            errorBar = (ErrorBarRecord) record;
        }
    }

    /** Sets the name text of the series (the SeriesText after the name link). */
    public void setNameRecord(SeriesNameRecord nameRecord) {
        this.nameRecord = nameRecord;
    }

    /** Adds a format block: of all points (point index -1) or of one point. */
    public void addDataPoint(DataPoint point) {
        // Index -1 marks the format of all points, and a second such block replaces the first.
        if (point.getPointRef().getIndex() < 0) {
            seriesFormat = point;
        } else {
            // Several blocks for one point index are all kept, but getDataPoint returns only the
            // first.
            dataPoints.add(point);
        }
    }

    /** Sets the data label of a point, or of all points for point -1 (the ObjectLink target). */
    public void setDataLabel(int point, DataLabelInfo label) {
        // Labels are keyed by point index, with -1 for all points; a later label for the same key
        // replaces the earlier one.
        dataLabels.put(point, label);
    }

    /** Sets the index of the chart group of the series (SerToCrt). */
    public void setChartIndex(int chartIndex) {
        this.chartIndex = chartIndex;
    }

    /** Sets the parent series of a trendline or error bar, 1-based (SerParent). */
    public void setParent(int parent) {
        this.parent = parent;
    }

    public void addEntry(SeriesEntry entry) {
        entries.add(entry);
    }

    /** The position of the series in the chart's file order. */
    public int getIndex() {
        return index;
    }

    /** The plot order of the series in its chart group. */
    public int getOrder() {
        // Without a series format, the file position serves as the order.
        return seriesFormat == null ? index : seriesFormat.getPointRef().getOrder();
    }

    /** The index of the chart group the series belongs to. */
    public int getChartIndex() {
        return chartIndex;
    }

    /** True if this trendline or error bar belongs to the series at the index (0-based). */
    public boolean appliesTo(int series) {
        // The parent is 1-based and the series index 0-based, so parent 3 applies to series 2.
        return parent - 1 == series;
    }

    public SeriesDataRecord getSeriesData() {
        return seriesData;
    }

    public FormulaRecord getNameFormula() {
        return links[FormulaRecord.NAME];
    }

    public FormulaRecord getValueFormula() {
        return links[FormulaRecord.VALUES];
    }

    public FormulaRecord getCategoryFormula() {
        return links[FormulaRecord.CATEGORIES];
    }

    /** The link of the bubble sizes. */
    public FormulaRecord getBubbleFormula() {
        return links[FormulaRecord.BUBBLES];
    }

    /** The name text, or null. */
    public SeriesNameRecord getNameRecord() {
        return nameRecord;
    }

    /** The format of all points of the series, or null. */
    public DataPoint getSeriesFormat() {
        return seriesFormat;
    }

    /** The formats of single points. */
    public ArrayList<DataPoint> getDataPoints() {
        return dataPoints;
    }

    /** The format of the point, or of all points for -1; null if none. */
    public DataPoint getDataPoint(int point) {
        if (point < 0) {
            return seriesFormat;
        }
        for (DataPoint p : dataPoints) {
            if (p.getPointRef().getIndex() == point) {
                return p;
            }
        }
        return null;
    }

    /** The data label of the point, or of all points for -1; null if none. */
    public DataLabelInfo getDataLabel(int point) {
        return dataLabels.get(point);
    }

    public ArrayList<SeriesEntry> getEntries() {
        return entries;
    }

    public TrendlineRecord getTrendline() {
        return trendline;
    }

    public ErrorBarRecord getErrorBar() {
        return errorBar;
    }
}
