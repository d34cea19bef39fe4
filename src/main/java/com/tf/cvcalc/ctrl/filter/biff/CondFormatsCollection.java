/*
 * Maps record types inside the conditional-formats collection: -1 gives an end marker, 0 an
 * integer id record and any other type null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.Conditional_Formats_Collection
 */

public class CondFormatsCollection extends PivotAddl
        implements CollectionMarker {

    @Override
    protected BiffRecord createRecord(short type) {
        switch (type) {
            case -1:
                return new EndRecord(this);
            case 0:
                return new IdRecord(this);
        }
        return null;
    }

    @Override
    protected String getName() {
        return "SXCSXCondFmts_";
    }
}
