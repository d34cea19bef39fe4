/*
 * Maps record types in a group-level collection to parsers: -1 ends the collection, 0 reads a
 * string id, 0x0006 reads level info and any other type gives null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.GroupLevel_Collection
 */
public class GroupLevelCollection extends PivotAddl
        implements CollectionMarker {

    private static final short LEVEL_RECORD_ID = 0x0006;

    @Override
    protected BiffRecord createRecord(short type) {
        switch (type) {
            case -1:
                return new EndRecord(this);
            case 0:
                return new IdStringRecord(this);
            case LEVEL_RECORD_ID:
                return new SxdGroupLevelInfo(this);
        }
        return null;
    }

    @Override
    protected String getName() {
        return "SXCGrpLevel_";
    }
}
