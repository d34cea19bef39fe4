package com.tf.calc.doc.pivot;

/**
 * A pivot cache field that lists its own items ahead of its grouping records.
 */
public abstract class PivotItemField extends PivotField {

    /**
     * Created here and kept for the life of the field. Items take indexes in the order they are
     * added.
     */
    private final PivotItemList items = new PivotItemList();

    protected PivotItemField(String name) {
        super(name);
    }

    public void addItem(PivotItem item) {
        items.addItem(item);
    }

    public int getItemCount() {
        return items.getCount();
    }

    public PivotItem getItem(int index) {
        return items.getItem(index);
    }
}
