/*
 * Marks the end of a pivot add-in collection. Reading skips six bytes, and the text form shows
 * only the parent collection's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.End
 */
@SuppressWarnings("CPD-START")
public class EndRecord extends BiffRecord {
    EndRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        stream.skip(6);
    }

    @Override
    public String getRecordName() {
        return "SXDEnd";
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(" - description : ").append(parent.getDescription());
        return strBuilder.toString();
    }
}
