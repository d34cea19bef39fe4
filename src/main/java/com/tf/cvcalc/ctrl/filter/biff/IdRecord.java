/*
 * Reads an integer id inside a pivot add-in collection: a 32-bit value followed by two reserved
 * bytes. Its text form shows the id after the parent collection's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class IdRecord extends BiffRecord {

    private int idValue;

    IdRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        idValue = stream.readInt();
        stream.skip(2); //reserved
    }

    @Override
    public String getRecordName() {
        return "SXDId";
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(" - description : ").append(parent.getDescription());
        strBuilder.append(" : ").append(idValue);
        return strBuilder.toString();
    }
}
