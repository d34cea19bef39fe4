package com.tf.cvcalc.doc;

/**
 * A value of a text filter conditional format, and whether it is text.
 */
public class TextFilterItem {

    private final ThresholdValue value;
    private final boolean text;

    public TextFilterItem(ThresholdValue value, boolean text) {
        this.value = value;
        this.text = text;
    }
}
