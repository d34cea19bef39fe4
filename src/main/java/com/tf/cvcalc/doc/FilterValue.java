package com.tf.cvcalc.doc;

/**
 * The value an autofilter condition compares with, as text.
 */
public class FilterValue {

    private final String text;

    public FilterValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Gives the text, so a value prints as it compares.
     */
    public String toString() {
        return text;
    }
}
