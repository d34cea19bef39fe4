package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.ColorRef;

/**
 * A data bar conditional format: the bar colour, the values at the bar's two ends, the bar's
 * shortest and longest length in percent of the cell, its direction and whether the value shows.
 */
public class DataBarFormat extends ConditionalFormat {

    private boolean rightToLeft;
    private boolean showValue;
    /**
     * Lengths are in percent of the cell and are stored without checking that min <= max.
     */
    private int minLength;
    private int maxLength;
    private ColorRef color;
    /**
     * The end values stay null until they are set.
     */
    private ThresholdValue lowValue;
    private ThresholdValue highValue;

    public DataBarFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return DATA_BAR;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setColor(ColorRef color) {
        this.color = color;
    }

    public void setLowValue(ThresholdValue lowValue) {
        this.lowValue = lowValue;
    }

    public void setHighValue(ThresholdValue highValue) {
        this.highValue = highValue;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public boolean isShowValue() {
        return showValue;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public ColorRef getColor() {
        return color;
    }

    public ThresholdValue getLowValue() {
        return lowValue;
    }

    public ThresholdValue getHighValue() {
        return highValue;
    }
}
