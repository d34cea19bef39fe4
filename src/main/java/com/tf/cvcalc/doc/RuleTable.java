package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The format rules of an owner (a pivot table), in the order they were read.
 */
public class RuleTable {

    private final List<FormatRule> rules = new ArrayList<>();
    /**
     * Starts at 0 and only grows; rules added without a new key keep whatever key they already
     * had.
     */
    private int nextKey;

    /**
     * Adds a rule.
     * @param newKey true to give the rule the next free key
     */
    public void addRule(FormatRule rule, boolean newKey) {
        if (newKey) {
            rule.setKey(nextKey++);
        }
        rules.add(rule);
    }

    /** The ordinal-th (0-based) rule with the rule id, or null. */
    public FormatRule getRule(int ruleId, int ordinal) {
        for (FormatRule rule : rules) {
            // The decrement runs only on rules whose id matches, so ordinal counts matches: 1
            // returns the second such rule. A negative ordinal never reaches 0 and gives null.
            if (rule.getRuleId() == ruleId && ordinal-- == 0) {
                return rule;
            }
        }
        return null;
    }
}
