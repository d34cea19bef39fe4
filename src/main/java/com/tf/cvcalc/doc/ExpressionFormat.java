package com.tf.cvcalc.doc;

/**
 * A conditional format that compares the cell with one or two formulas by an operator, or tests a
 * formula.
 */
public class ExpressionFormat extends ConditionalFormat {

    private byte operator;

    public ExpressionFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return EXPRESSION;
    }

    /** Sets the comparison operator; -1 when the rule is a formula test. */
    public void setOperator(byte operator) {
        this.operator = operator;
    }
}
