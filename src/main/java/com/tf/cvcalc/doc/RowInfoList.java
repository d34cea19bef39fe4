package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.Map;

/**
 * The row records of a sheet with their indexes, in row order.
 */
public class RowInfoList extends ArrayList<RowInfo> {

    RowInfoList(Map<Integer, Row> rows) {
        // Rows are added in the map's own iteration order; they come out in row order only if the
        // map is sorted by key.
        for (Map.Entry<Integer, Row> e : rows.entrySet()) {
            add(new RowInfo(e.getKey(), e.getValue()));
        }
    }
}
