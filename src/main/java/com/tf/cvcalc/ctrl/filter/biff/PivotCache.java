/*
 * Chooses the pivot cache record class for a type code and supplies the SXCCache_ name used in
 * descriptions.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotCache extends PivotAddl implements CollectionMarker {
    private static final short VERSION_MACRO_TYPE = 0x18;
    private static final short INV_REFRESH_TYPE = 0x34;
    private static final short INFO12_TYPE = 0x41;
    
    /**
     * Handles only 0, 1, 2, 0x18, 0x34, 0x41 and -1; every other type returns null, so
     * PivotAddl.read then skips reading.
     */
    protected BiffRecord createRecord(short id) {
        BiffRecord ret = null;
        switch (id) {
        case 0x0000: ret = new IdRecord(this); break;
        case 0x0001: ret = new HierarchyRecord(this); break;
        case 0x0002: ret = new CacheInfoRecord(this); break;
        case VERSION_MACRO_TYPE: ret = new PivotVersionMacro(this); break;
        case INV_REFRESH_TYPE: ret = new InvRefreshRecord(this); break;
        case INFO12_TYPE: ret = new Info12Record(this); break;
        case -1: ret = new EndRecord(this); break;
        }
        return ret;
    }
    
    protected String getName() {
        return "SXCCache_";
    }
}
