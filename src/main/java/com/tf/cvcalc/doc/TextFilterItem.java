package com.tf.cvcalc.doc;

/**
 * The threshold of an icon of an icon set conditional format, and whether a value equal to it
 * gets the icon.
 */
public class TextFilterItem {

    private final ThresholdValue value;
    private final boolean text;

    public TextFilterItem(ThresholdValue value, boolean text) {
        this.value = value;
        this.text = text;
    }

    public ThresholdValue getValue() {
        return value;
    }

    public boolean isText() {
        return text;
    }
}
