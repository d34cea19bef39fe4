package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.formula.FormulaConverter;

/**
 * Supplies a formula.
 */
public interface FormulaSource {
    
    /**
     * Gets the formula.
     */
    public FormulaConverter getFormula();
}
