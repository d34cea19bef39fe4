package com.tf.calc.ctrl.filter.xlsx.write;

import java.util.List;

/*
 * Holds a list of items.
 */
public interface ItemHolder {
    public void setItems(List list);
    /**
     * Callers see only the count; this interface does not say how it relates to the list given to
     * setItems.
     */
    public int getChartCount();
}
