package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.View3DRecord;

import java.util.ArrayList;

/**
 * An axis group of a chart (a BIFF8 AXISPARENT block): the primary or the secondary axes, their
 * titles, the plot area frame and the chart groups plotted on these axes.
 */
public class ChartKind extends ChartGroup {

    /** The axes of a group: horizontal (category or X), vertical (value), depth (series). */
    public static final int CATEGORY_AXIS = 0, VALUE_AXIS = 1, SERIES_AXIS = 2;
    /** The type of an axis group whose chart groups differ in type: each group gives its own. */
    private static final byte PER_GROUP = 17;

    /**
     * Indexed by CATEGORY_AXIS, VALUE_AXIS and SERIES_AXIS; a slot stays null when the group has
     * no such axis.
     */
    private final SeriesAxis[] axes = new SeriesAxis[3];
    private DataLabelInfo primaryLabelInfo;
    private DataLabelInfo secondaryLabelInfo;
    private final ArrayList<ChartObject> chartObjects = new ArrayList<>();
    /**
     * One axis info per axis group, bound to this group when the group is built.
     */
    private final AxisInfo axisInfo = new AxisInfo(this);

    /** Sets an axis, by the axis ids of this class. */
    public void setAxis(int id, SeriesAxis axis) {
        // The id must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        axes[id] = axis;
    }

    /** Sets the title of the horizontal axis (primary) or of the vertical axis. */
    public void setLabelInfo(boolean primary, DataLabelInfo title) {
        if (primary) {
            primaryLabelInfo = title;
        } else {
            secondaryLabelInfo = title;
        }
    }

    public void addChartObject(ChartObject chartObject) {
        chartObjects.add(chartObject);
    }

    /** The chart type of the groups if they all have the same one, else 17 (per group). */
    public byte getType() {
        // With no chart groups the loop does not run and the result is 17.
        byte type = PER_GROUP;
        for (int i = 0; i < chartObjects.size(); i++) {
            byte t = chartObjects.get(i).getChartType();
            // The first group only sets the type, and each later group must match it. Example:
            // types 2 and 2 give 2, while types 2 and 0 give 17.
            if (i > 0 && t != type) {
                return PER_GROUP;
            }
            type = t;
        }
        return type;
    }

    public ArrayList<ChartObject> getChartObjects() {
        return chartObjects;
    }

    public ChartObject getChartObject(int index) {
        return chartObjects.get(index);
    }

    /** The horizontal (category or X) axis, or null. */
    public SeriesAxis getPrimaryAxis() {
        return axes[CATEGORY_AXIS];
    }

    /** The vertical (value) axis, or null. */
    public SeriesAxis getSecondaryAxis() {
        return axes[VALUE_AXIS];
    }

    /** The depth (series) axis of a 3-D chart, or null. */
    public SeriesAxis getSeriesAxis() {
        return axes[SERIES_AXIS];
    }

    /** The title of the horizontal axis, or null. */
    public DataLabelInfo getPrimaryLabelInfo() {
        return primaryLabelInfo;
    }

    /** The title of the vertical axis, or null. */
    public DataLabelInfo getSecondaryLabelInfo() {
        return secondaryLabelInfo;
    }

    public AxisInfo getAxisInfo() {
        return axisInfo;
    }

    /** The 3-D view of the first chart group that has one, or null for a 2-D chart. */
    public View3DRecord getView3D() {
        // The first group with a 3-D view decides, and the views of later groups are ignored.
        for (ChartObject chartObject : chartObjects) {
            if (chartObject.getView3D() != null) {
                return chartObject.getView3D();
            }
        }
        return null;
    }
}
