package com.tf.cvcalc.doc;

/**
 * A threshold of a colour scale: its value and its position on the scale (0 to 1).
 */
public class ThresholdEntry {

    private final ThresholdValue value;
    private final double position;

    public ThresholdEntry(ThresholdValue value, double position) {
        this.value = value;
        // Stored as given; the 0 to 1 range is not checked here.
        this.position = position;
    }

    public ThresholdValue getValue() {
        return value;
    }

    public double getPosition() {
        return position;
    }
}
