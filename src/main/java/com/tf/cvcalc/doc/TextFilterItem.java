package com.tf.cvcalc.doc;

/**
 * The threshold of an icon of an icon set conditional format, and whether a value equal to it
 * gets the icon.
 */
public class TextFilterItem {

    private final ThresholdValue value;
    private final boolean inclusive;

    public TextFilterItem(ThresholdValue value, boolean inclusive) {
        this.value = value;
        // False: a value equal to the threshold does not get this icon.
        this.inclusive = inclusive;
    }

    public ThresholdValue getValue() {
        return value;
    }

    public boolean isInclusive() {
        return inclusive;
    }
}
