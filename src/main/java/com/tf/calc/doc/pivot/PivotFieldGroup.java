package com.tf.calc.doc.pivot;

/**
 * A calculated item of a pivot cache: its formula (SXFMLA), the rule (SXRULE) that places it
 * and the value of its SXFORMULA record.
 */
public class PivotFieldGroup {

    /**
     * Each value is set on its own as its record comes. An unset formula or rule stays null, and
     * an unset format index stays 0.
     */
    private PivotFormula formula;
    private RangeGroup rule;
    private int formatIndex;

    public void setItemGroup(PivotFormula formula) {
        this.formula = formula;
    }

    public PivotFormula getFormula() {
        return formula;
    }

    public void setRangeGroup(RangeGroup rule) {
        this.rule = rule;
    }

    public RangeGroup getRule() {
        return rule;
    }

    /** Sets the second value of the SXFORMULA record. */
    public void setItemCount(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public int getFormatIndex() {
        return formatIndex;
    }
}
