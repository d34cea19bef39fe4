/*
 * Collects the thresholds and colours of a colour scale in the order they are added, with the two
 * percent flags; the getters return the live lists, so anything added through them changes this
 * format.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour scale conditional format: its thresholds and the colours at them.
 */
public class ColorScaleFormat extends ConditionalFormat {

    private boolean percent;
    private boolean percentString;
    /**
     * Both lists start empty and grow only through the add methods or through callers holding the
     * returned lists; entries are not sorted by position.
     */
    private final List<ThresholdEntry> thresholds = new ArrayList<>();
    private final List<ColorEntry> colors = new ArrayList<>();

    public ColorScaleFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return COLOR_SCALE;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public void setPercentString(boolean percentString) {
        this.percentString = percentString;
    }

    public void addThreshold(ThresholdEntry threshold) {
        thresholds.add(threshold);
    }

    public void addColorEntry(ColorEntry color) {
        colors.add(color);
    }

    public boolean isPercent() {
        return percent;
    }

    public boolean isPercentString() {
        return percentString;
    }

    public List<ThresholdEntry> getThresholds() {
        return thresholds;
    }

    public List<ColorEntry> getColors() {
        return colors;
    }
}
