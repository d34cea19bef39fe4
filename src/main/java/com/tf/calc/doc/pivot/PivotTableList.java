package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The pivot tables of a sheet, in file order.
 */
public class PivotTableList {

    private final List<PivotTable> tables = new ArrayList<>();

    public void add(PivotTable table) {
        // Appends, so index order is the order the reader added the tables.
        tables.add(table);
    }

    public int size() {
        return tables.size();
    }

    public PivotTable get(int index) {
        return tables.get(index);
    }
}
