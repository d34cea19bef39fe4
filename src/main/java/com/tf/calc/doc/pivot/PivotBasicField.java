package com.tf.calc.doc.pivot;

/**
 * A calculated pivot cache field: its values come from a formula over the other fields.
 */
public class PivotBasicField extends PivotField {

    private PivotFormula formula;

    public PivotBasicField(String name) {
        super(name);
    }

    public int getType() {
        return TYPE_BASIC;
    }

    /**
     * Stores the formula that getFormula returns; null until set.
     */
    public void setItemGroup(PivotFormula formula) {
        this.formula = formula;
    }

    public PivotFormula getFormula() {
        return formula;
    }
}
