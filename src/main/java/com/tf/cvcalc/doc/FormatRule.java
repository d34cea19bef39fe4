package com.tf.cvcalc.doc;

/**
 * A format rule of a rule table (the conditional formats of a pivot table): its key and list
 * position, the criterion it applies under and the cell format it refers to. {@link #getType()}
 * tells the kind: 0 a cell rule, 1 a data rule.
 */
public abstract class FormatRule {

    /**
     * Stays -1 until a rule table assigns a key.
     */
    private int key = -1;
    private int ruleId;
    private boolean alcPrompt;
    private boolean keepDxfStruct;
    private short xfIndex;
    private int level;
    private FilterCriterion criterion;

    /**
     * 0 for a cell rule, 1 for a data rule.
     */
    public abstract int getType();

    /** The key the rule table gave the rule; -1 if none. */
    public int getKey() {
        return key;
    }

    /**
     * Package-private, so only code in this package assigns keys.
     */
    void setKey(int key) {
        this.key = key;
    }

    /** The rule's position in the format list of its owner. */
    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    /** True if the rule carries a differential format. */
    public boolean hasFormat() {
        // False here; a subclass that carries a differential format must override this.
        return false;
    }

    public void setAlcPrompt(boolean alcPrompt) {
        this.alcPrompt = alcPrompt;
    }

    public void setKeepDxfStruct(boolean keepDxfStruct) {
        this.keepDxfStruct = keepDxfStruct;
    }

    public void setXfIndex(short xfIndex) {
        this.xfIndex = xfIndex;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCriterion(FilterCriterion criterion) {
        this.criterion = criterion;
    }
}
