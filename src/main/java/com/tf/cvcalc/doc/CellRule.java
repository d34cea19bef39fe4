package com.tf.cvcalc.doc;

/**
 * A format rule that compares the cell value with an operator and a value.
 */
public class CellRule extends StyledRule {

    private byte operator;
    /**
     * Stored as given; null when there is no second formula.
     */
    private byte[] compareValue;

    public CellRule(int formatIndex) {
        super(formatIndex);
    }

    public int getType() {
        // 0 marks a cell value rule; DataRule gives 1.
        return 0;
    }

    /** The comparison operator, the BIFF one less one (0 between, ...). */
    public byte getOperator() {
        return operator;
    }

    public void setOperator(byte operator) {
        this.operator = operator;
    }

    /** The second formula, or null. */
    public byte[] getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(byte[] compareValue) {
        this.compareValue = compareValue;
    }
}
