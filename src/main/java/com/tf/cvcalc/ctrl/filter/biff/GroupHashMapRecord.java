/*
 * Reads a group hash-map entry as a key and a value, two 32-bit integers, and formats them with
 * the parent's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

/**
 * PivotXls.GroupHashMapRecord MSRecord Group_Hash_map 
 */
public class GroupHashMapRecord extends BiffRecord {

    private int key;
    private int value;

    GroupHashMapRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        // The payload starts after these six skipped bytes, so the key and value are the next
        // eight bytes.
        stream.skip(6);
        key = stream.readInt();
        value = stream.readInt();
    }

    @Override
    public String getRecordName() {
        return "SXDMGrpSXDHMap";
    }

    @Override
    @SuppressWarnings("CPD-START")
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>(6);
        map.put("description", parent.getDescription());
        map.put("iKey", key);
        map.put("iVal", value);
        return MapFormatter.format(map);
    }
}
