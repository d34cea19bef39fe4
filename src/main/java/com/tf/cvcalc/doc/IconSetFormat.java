package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.ColorRef;

/**
 * An icon set conditional format: the icon set, its order, and the values between its icons.
 */
public class IconSetFormat extends ConditionalFormat {

    private boolean convert;
    private boolean showIcon;
    private int iconSet;
    private int iconSetReverse;
    private ColorRef color;
    private ThresholdValue lowValue;
    private ThresholdValue highValue;

    public IconSetFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return ICON_SET;
    }

    public void setConvert(boolean convert) {
        this.convert = convert;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setIconSet(int iconSet) {
        this.iconSet = iconSet;
    }

    public void setIconSetReverse(int iconSetReverse) {
        this.iconSetReverse = iconSetReverse;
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
}
