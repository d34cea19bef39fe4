package com.tf.cvcalc.doc;

/**
 * A conditional format that compares the cell with one or two formulas by an operator, or tests a
 * formula.
 */
public class ExpressionFormat extends ConditionalFormat {

    /**
     * Defaults to 0, which is a comparison operator, not the formula test. A formula test must set
     * -1 explicitly.
     */
    private byte operator;

    public ExpressionFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return EXPRESSION;
    }

    /** The comparison operator, the BIFF one less one; -1 when the rule is a formula test. */
    public byte getOperator() {
        return operator;
    }

    /** Sets the comparison operator; -1 when the rule is a formula test. */
    public void setOperator(byte operator) {
        this.operator = operator;
    }
}
