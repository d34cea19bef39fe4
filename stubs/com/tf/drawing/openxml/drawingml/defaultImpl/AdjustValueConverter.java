/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts the adjust values of an Office drawing shape (in its 21600 coordinate space) to
 * DrawingML guide values (in 100000ths). The conversion is linear, which is exact for the
 * shapes whose adjust value is a proportion of the shape and approximate for others.
 */
public final class AdjustValueConverter {

    private static final double ESCHER_SPACE = 21600;
    private static final double DRAWINGML_SPACE = 100000;

    private AdjustValueConverter() {
    }

    /**
     * The guide values by name (adj for a single one, else adj1, adj2 …), for the values that are
     * set.
     * @param width the width of the shape, unused by the linear conversion
     * @param height the height of the shape, unused by the linear conversion
     */
    public static Map<String, Integer> toGuideValues(Integer[] values, int shapeType, double width, double height) {
        int count = 0;
        for (Integer v : values) {
            count += v == null ? 0 : 1;
        }
        Map<String, Integer> guides = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                guides.put(count == 1 && i == 0 ? "adj" : "adj" + (i + 1),
                        (int) Math.round(values[i] * DRAWINGML_SPACE / ESCHER_SPACE));
            }
        }
        return guides;
    }
}
