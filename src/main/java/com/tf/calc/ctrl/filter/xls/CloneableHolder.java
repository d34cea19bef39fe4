/*
 * Keeps a final reference to the XlsWriter it was created for, on top of the CloneableObject base.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.util.CloneableObject;

class CloneableHolder extends CloneableObject {
    final XlsWriter owner;

    CloneableHolder(XlsWriter owner) {
        this.owner = owner;
    }

    @Override
    public Object clone() {
        return null;
    }
}
