package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.doc.CloneableItem;

class CloneableHolder implements CloneableItem {
    final XlsWriter owner;

    CloneableHolder(XlsWriter owner) {
        this.owner = owner;
    }

    @Override
    public Object clone() {
        return null;
    }
}
