package com.tf.calc.doc.pivot;

/**
 * A pivot cache field grouped into numeric or date ranges (SXNUMGROUP): its items, the grouping
 * options, start, end and interval, and the items of the groups (its shared items).
 */
public class PivotRowField extends PivotItemField {

    /**
     * Kept apart from the items of PivotItemField: these are the groups, while those are the
     * field's own values.
     */
    private final PivotItemList groupItems = new PivotItemList();
    private int options;
    private double start;
    private double end;
    private double interval;

    public PivotRowField(String name) {
        super(name);
    }

    public int getType() {
        return TYPE_ROW;
    }

    /** Sets the SXNUMGROUP flags: automatic start (bit 0), automatic end (bit 1), date unit (bits 2-4). */
    public void setGroupOptions(int options) {
        this.options = options;
    }

    public int getRangeOptions() {
        return options;
    }

    /** Whether the grouping is by a date unit (seconds to years) rather than numeric ranges. */
    public boolean isDateGrouping() {
        // Bits 2 to 4 hold the unit, and 0 there means numeric ranges. For example, options 0x0B
        // give unit 2 and date grouping, while 0x03 give unit 0.
        return ((options >> 2) & 7) != 0;
    }

    public void setStartValue(double start) {
        this.start = start;
    }

    public double getMinimum() {
        return start;
    }

    public void setEndValue(double end) {
        this.end = end;
    }

    public double getMaximum() {
        return end;
    }

    /** Sets the size of a group; for date grouping, the count of date units in it. */
    public void setInterval(double interval) {
        this.interval = interval;
    }

    public double getInterval() {
        return interval;
    }

    public void addGroupItem(PivotItem item) {
        groupItems.addItem(item);
    }

    PivotItemList getGroupItems() {
        return groupItems;
    }
}
