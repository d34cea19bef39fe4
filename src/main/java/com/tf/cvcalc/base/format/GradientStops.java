/*
 * Wraps a format's ordered gradient stops as a format property, so two formats compare equal when
 * their stop lists match in order.
 */
package com.tf.cvcalc.base.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour stops of a format's gradient fill, in order.
 */
public class GradientStops extends FormatProperty {

    private final List<GradientStop> stops;

    public GradientStops(List<GradientStop> stops) {
        super(FormatAttributeTypes.GRADIENT_STOPS);
        // The stops are copied, so later changes to the caller's list cannot alter these stops.
        this.stops = new ArrayList<>(stops);
    }

    public int getStopCount() {
        return stops.size();
    }

    public GradientStop getStop(int index) {
        return stops.get(index);
    }

    @Override
    protected Object value() {
        return stops;
    }
}
