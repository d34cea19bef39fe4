package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.doc.CellRange;

/**
 * The range a shared or array formula covers, as the ref attribute of its f element gives it
 * ("B2:B4").
 */
public class FormulaRef {

    private final String ref;

    FormulaRef(String ref) {
        this.ref = ref;
    }

    public CellRange toRange() {
        // The ref is parsed on every call, so a malformed ref fails only here.
        return ReaderUtil.parseRange(ref);
    }
}
