package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.CategoryRangeRecord;
import com.tf.cvcalc.doc.chart.rec.ChartRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.DateRangeRecord;
import com.tf.cvcalc.doc.chart.rec.NumFmtRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;
import com.tf.cvcalc.doc.chart.rec.TickRecord;
import com.tf.cvcalc.doc.chart.rec.ValueRangeRecord;

/**
 * An axis of an axis group (a BIFF8 Axis block with its AXS records): its scale, tick marks,
 * number format, label text, lines and, in a 3-D chart, the format of the walls or floor.
 */
public class SeriesAxis {

    /** The ids of the lines of an axis (the AxisLine record). */
    public static final int AXIS_LINE = 0, MAJOR_GRIDLINES = 1, MINOR_GRIDLINES = 2, WALLS = 3;

    /**
     * Each field holds the last record of its type passed to add; a later one replaces an earlier
     * one, and all stay null until given.
     */
    private CategoryRangeRecord categoryRange;
    private ValueRangeRecord valueRange;
    private DateRangeRecord dateRange;
    /** Excel's tick marks when an axis gives none: major outside, no minor, labels next to the axis. */
    private TickRecord tickInfo = new TickRecord(new byte[] {2, 0, 3});
    private NumFmtRecord numFmtRecord;
    private DataLabelRecord textRecord;
    private ShapeFormatRecord shapeFormat;
    private ShapeHolderRecord shapeHolder;
    /**
     * Null until setLine gets AXIS_LINE; the gridlines start with a wrapper around a null line
     * instead, so their getters never return null.
     */
    private AxisLineFormat axisLine;
    private AxisLineFormat majorGridlines = new AxisLineFormat(null);
    private AxisLineFormat minorGridlines = new AxisLineFormat(null);
    private FillFormatHandler fillFormatHandler;

    /**
     * Takes a record of the block: CatSerRange, ValueRange, AxcExt, Tick, IFmtRecord, the
     * axis labels' text format, or the AreaFormat of the walls or floor.
     */
    public void add(ChartRecord record) {
        // Records of any other type are ignored.
        if (record instanceof CategoryRangeRecord) {
            categoryRange = (CategoryRangeRecord) record;
        } else if (record instanceof ValueRangeRecord) {
            valueRange = (ValueRangeRecord) record;
        } else if (record instanceof DateRangeRecord) {
            dateRange = (DateRangeRecord) record;
        } else if (record instanceof TickRecord) {
            // Replaces the default tick marks, so after a Tick record the defaults are gone.
            tickInfo = (TickRecord) record;
        } else if (record instanceof NumFmtRecord) {
            numFmtRecord = (NumFmtRecord) record;
        } else if (record instanceof DataLabelRecord) {
            textRecord = (DataLabelRecord) record;
        } else if (record instanceof ShapeFormatRecord) {
            shapeFormat = (ShapeFormatRecord) record;
        }
    }

    /** Takes the line format that follows an AxisLine record with the id. */
    public void setLine(int id, BorderRecord line) {
        // Unknown ids are ignored; WALLS goes to the fill handler, not to a line field.
        switch (id) {
            case AXIS_LINE:
                // Each call makes a new wrapper, so a second line for the same id replaces the
                // first.
                axisLine = new AxisLineFormat(line);
                break;
            case MAJOR_GRIDLINES:
                majorGridlines = new AxisLineFormat(line);
                break;
            case MINOR_GRIDLINES:
                minorGridlines = new AxisLineFormat(line);
                break;
            case WALLS:
                fillFormatHandler = new FillFormatHandler(line);
                break;
            default:
                break;
        }
    }

    /**
     * Set apart from add, since ShapeHolderRecord is not a ChartRecord.
     */
    public void setShapeHolder(ShapeHolderRecord shapeHolder) {
        this.shapeHolder = shapeHolder;
    }

    public CategoryRangeRecord getCategoryRange() {
        return categoryRange;
    }

    public ValueRangeRecord getValueRange() {
        return valueRange;
    }

    public DateRangeRecord getDateRange() {
        return dateRange;
    }

    public TickRecord getTickInfo() {
        return tickInfo;
    }

    public NumFmtRecord getNumFmtRecord() {
        return numFmtRecord;
    }

    /** The text format of the tick labels. */
    public DataLabelRecord getTextRecord() {
        return textRecord;
    }

    /** The axis line, or null if the axis gives none. */
    public AxisLineFormat getAxisLine() {
        return axisLine;
    }

    /** The major gridlines; their line is null if the axis has none. */
    public AxisLineFormat getMajorGridlines() {
        return majorGridlines;
    }

    /** The minor gridlines; their line is null if the axis has none. */
    public AxisLineFormat getMinorGridlines() {
        return minorGridlines;
    }

    /** The fill of the walls or floor of a 3-D chart. */
    public ShapeFormatRecord getShapeFormat() {
        return shapeFormat;
    }

    /** The picture or gradient fill of the walls or floor of a 3-D chart. */
    public ShapeHolderRecord getShapeHolder() {
        return shapeHolder;
    }

    /** The border of the walls or floor of a 3-D chart, or null. */
    public FillFormatHandler getFillFormatHandler() {
        return fillFormatHandler;
    }
}
