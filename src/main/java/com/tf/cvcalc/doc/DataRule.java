package com.tf.cvcalc.doc;

/**
 * A data (bar) format rule.
 */
public class DataRule extends StyledRule {

    public DataRule(int formatIndex) {
        super(formatIndex);
    }

    public int getType() {
        // 1 marks a data rule; CellRule gives 0.
        return 1;
    }
}
