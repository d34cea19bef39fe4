package com.tf.calc.doc.pivot;

/**
 * A pivot cache item for an empty cell.
 */
public class PivotBlankItem extends PivotItem {

    public byte getType() {
        return TYPE_BLANK;
    }

    protected Object value() {
        // An empty cell has no value, so null.
        return null;
    }
}
