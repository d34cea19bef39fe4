/*
 * Maps record types in a string-item collection: -1 gives the end marker, 0 a string id record and
 * any other type null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class StringItemCollection extends PivotAddl
        implements CollectionMarker {
    public StringItemCollection() {
    }

    @Override
    protected BiffRecord createRecord(short type) {
        switch (type) {
            case -1:
                return new EndRecord(this);
            case 0:
                return new IdStringRecord(this);
        }
        return null;
    }

    @Override
    protected String getName() {
        return "SXCQsi_";
    }
}
