package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.formula.Formula;

/**
 * Supplies a formula.
 */
public interface FormulaSource {
    
    /**
     * Gets the formula.
     */
    public Formula getFormula();
}
