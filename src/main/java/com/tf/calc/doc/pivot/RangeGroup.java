package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule of a pivot calculated item (SXRULE) and its filters (SXFILT). The setters carry the
 * reader's names, the getters the XLS writer's; each pair works on one byte of the record, in
 * record order. The second four bytes are present when bit 0 of the fourth is set.
 */
public class RangeGroup {

    /**
     * Bytes 0–7 of SXRULE in record order. Entries 4–7 only carry a rule when hasSecondRule is
     * true.
     */
    private final int[] rule = new int[8];
    private final List<GroupLevel> filters = new ArrayList<>();

    public void setBaseMin(int value) {
        rule[0] = value;
    }

    public int getDimension() {
        return rule[0];
    }

    public void setBaseMax(int value) {
        rule[1] = value;
    }

    public int getFieldIndex() {
        return rule[1];
    }

    public void setGroupUnits(int value) {
        rule[2] = value;
    }

    public int getRuleType() {
        return rule[2];
    }

    public void setOptions(int value) {
        rule[3] = value;
    }

    public int getRuleFlags() {
        return rule[3];
    }

    public boolean hasSecondRule() {
        // Tests bit 0 of the fourth byte: options 0x03 gives true, 0x02 false.
        return (rule[3] & 1) != 0;
    }

    public void setStartMin(int value) {
        rule[4] = value;
    }

    public int getSecondDimension() {
        return rule[4];
    }

    public void setStartMax(int value) {
        rule[5] = value;
    }

    public int getSecondFieldIndex() {
        return rule[5];
    }

    public void setEndMin(int value) {
        rule[6] = value;
    }

    public int getSecondRuleType() {
        return rule[6];
    }

    public void setEndMax(int value) {
        rule[7] = value;
    }

    public int getSecondRuleFlags() {
        return rule[7];
    }

    public void addLevel(GroupLevel filter) {
        // Filters keep the order added, and getFilter indexes that order.
        filters.add(filter);
    }

    public int getFilterCount() {
        return filters.size();
    }

    public GroupLevel getFilter(int index) {
        return filters.get(index);
    }
}
