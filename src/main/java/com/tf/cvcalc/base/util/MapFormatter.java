package com.tf.cvcalc.base.util;

import java.util.Map;

/**
 * Writes the fields of a record, collected in a map, as "name = value" lines for its
 * toString; arrays are written element by element.
 */
public final class MapFormatter {

    private MapFormatter() {
    }

    public static String format(Map<?, ?> fields) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<?, ?> e : fields.entrySet()) {
            Object v = e.getValue();
            // Object arrays go through deepToString so nested arrays show their elements.
            // Primitive arrays, which deepToString cannot take, go through arrayText.
            String text = v instanceof Object[] ? java.util.Arrays.deepToString((Object[]) v)
                    : v != null && v.getClass().isArray() ? arrayText(v) : String.valueOf(v);
            // Lines follow the map's own iteration order. Pass an ordered map for a fixed field
            // order.
            b.append(e.getKey()).append(" = ").append(text).append('\n');
        }
        return b.toString();
    }

    private static String arrayText(Object array) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < java.lang.reflect.Array.getLength(array); i++) {
            b.append(i > 0 ? ", " : "").append(java.lang.reflect.Array.get(array, i));
        }
        return b.append(']').toString();
    }
}
