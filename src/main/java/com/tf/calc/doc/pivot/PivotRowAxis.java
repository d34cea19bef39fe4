package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis whose items are laid out in lines, the rows or the columns of a pivot table, with its
 * lines (SXLI, {@link PivotItemFlags}).
 */
public class PivotRowAxis extends PivotAxis {

    private List<PivotItemFlags> lines = new ArrayList<>();

    public void setItems(List<PivotItemFlags> lines) {
        // Keeps the list it is given, without a copy, so later changes to it show in
        // getLayoutItems.
        this.lines = lines;
    }

    public List<PivotItemFlags> getLayoutItems() {
        return lines;
    }
}
