/*
 * Base for additional pivot records: read asks the subclass to build a record for the type code
 * and lets it read the stream, and a null record leaves the stream untouched.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public abstract class PivotAddl {
    protected BiffRecord record;
    protected com.tf.calc.doc.pivot.PivotCache cache;
    
    public void read(short type, RecordStream st) {
        record = createRecord(type);
        if (record != null) {
            record.read(st);
        }
    }
    
    protected abstract BiffRecord createRecord(short type);
    
    protected abstract String getName();
    
    /**
     * Uses record without a null check, so call it only after read has created one.
     */
    public String getDescription() {
        return "SXAddl_" + getName() + record.getRecordName();
    }
    
    public String toString() {
        if (record != null) {
            return record.toString();
        } else {
            return "";
        }
    }
}
