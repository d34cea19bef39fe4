package com.tf.cvcalc.doc;

/**
 * A format rule with a differential format (an index of the workbook's format pool) and a rule
 * formula.
 */
public abstract class StyledRule extends FormatRule {

    private int formatIndex;
    private byte[] ruleBlock;

    protected StyledRule(int formatIndex) {
        // The rule formula stays null until setRuleBlock is called.
        this.formatIndex = formatIndex;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public boolean hasFormat() {
        // A negative index means no differential format; 0 is a valid index of the format pool.
        return formatIndex >= 0;
    }

    /** The (first) formula, or null. */
    public byte[] getRuleBlock() {
        return ruleBlock;
    }

    public void setRuleBlock(byte[] ruleBlock) {
        this.ruleBlock = ruleBlock;
    }
}
