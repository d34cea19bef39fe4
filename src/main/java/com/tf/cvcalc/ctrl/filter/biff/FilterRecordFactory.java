/*
 * Turns the sub-record ids of a pivot filter collection into record objects: 0 gives the
 * identifier, 0x14 the filter record, 0x15 an item record and -1 the end record, while other ids
 * yield null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class FilterRecordFactory extends PivotAddl implements CollectionMarker {
    private static final short filterHeaderType = 0x0014;
    private static final short filterType = 0x0015;

    @Override
    protected BiffRecord createRecord(short id) {
        switch (id) {
            case 0x0000:
                return new PivotIdRecord(this);
            case 0x0014:
                return new PivotFilterRecord(this);
            case 0x0015:
                return new PivotSxItemRecord(this);
            case -1:
                return new EndRecord(this);
        }

        return null; // 무시
    }

    @Override
    protected String getName() {
        return "SXCSXfilt_";
    }
}
