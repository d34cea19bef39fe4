package com.tf.cvcalc.doc;

/**
 * A format rule that compares the cell value with an operator and a value.
 */
public class CellRule extends StyledRule {

    private byte operator;
    private byte[] compareValue;

    public CellRule(int formatIndex) {
        super(formatIndex);
    }

    public int getType() {
        return 0;
    }

    public void setOperator(byte operator) {
        this.operator = operator;
    }

    public void setCompareValue(byte[] compareValue) {
        this.compareValue = compareValue;
    }
}
