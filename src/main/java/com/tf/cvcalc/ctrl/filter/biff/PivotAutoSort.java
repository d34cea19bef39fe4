/*
 * Maps type 0 to an IdSortRecord and -1 to an EndRecord; any other type yields null, so read
 * consumes nothing.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotAutoSort extends PivotAddl implements CollectionMarker {
    protected BiffRecord createRecord(short id) {
        BiffRecord ret = null;
        switch (id) {
        case 0x0000: ret = new IdSortRecord(this); break;
        case -1: ret = new EndRecord(this); break;
        }
        return ret;
    }
    
    protected String getName() {
        return "SXCAutoSort_";
    }
}
