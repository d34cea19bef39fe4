package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The formula of a calculated field or item (SXFMLA): its parsed tokens in BIFF8 form and the
 * names (SXNAME) that its name tokens refer to, in order.
 */
public class PivotFormula {

    /**
     * Held as given, not copied. The names keep the order in which they were added, and the name
     * tokens refer to them in that order.
     */
    private final byte[] tokens;
    private final List<FieldGroup> names = new ArrayList<>();

    public PivotFormula(byte[] tokens) {
        this.tokens = tokens;
    }

    public byte[] getTokens() {
        return tokens;
    }

    public void addFieldGroup(FieldGroup name) {
        names.add(name);
    }

    public int getNameCount() {
        return names.size();
    }

    public FieldGroup getName(int index) {
        return names.get(index);
    }
}
