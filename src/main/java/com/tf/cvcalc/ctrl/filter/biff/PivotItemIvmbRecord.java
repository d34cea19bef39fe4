/*
 * Reads a pair of 32-bit values, isxpi and ivmb, after six skipped bytes. It keeps them only in
 * this record and formats them with the parent's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

/**
 * PivotXls.PItem_Ivmb
 */
public class PivotItemIvmbRecord extends BiffRecord {

    private int isxpi;
    private int ivmb;

    PivotItemIvmbRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        stream.skip(6);
        isxpi = stream.readInt();
        ivmb = stream.readInt();
    }

    @Override
    public String getRecordName() {
        return "SXDSXPIIvmb";
    }

    @Override
    @SuppressWarnings("CPD-START")
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>(6);
        map.put("description", parent.getDescription());
        map.put("isxpi", isxpi);
        map.put("ivmb", ivmb);
        return MapFormatter.format(map);
    }
}
