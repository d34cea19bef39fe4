/*
 * Reads a list of 16-bit indexes that fills the rest of the record after a 6-byte prefix. toString
 * reports the parent's description followed by each index in the order read.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PivotIfdbMempropMap extends BiffRecord {
    /**
     * Null until read runs; toString checks for this and then lists only the description.
     */
    private List memPropIndexes;
    
    PivotIfdbMempropMap(PivotAddl pivotAddl) {
        super(pivotAddl);
    }
    
    public void read(RecordStream st) {
        // Reads two-byte cache field indexes up to the record end.
        st.skip(6);
        memPropIndexes = new ArrayList();
        while (st.getPosition() < st.getRecordEnd()) {
            Object idx = st.readUShort();
            memPropIndexes.add(idx);
        }
    }
    
    public String getRecordName() {
        return "SXDIfdbMempropMap";
    }
    
    public String toString() {
        Map ret = new LinkedHashMap();
        
        ret.put("description", parent.getDescription());
        
        if (memPropIndexes != null) {
            for (int i = 0; i < memPropIndexes.size(); i++) {
                // Keys are numbered from zero, so three indexes appear as index 0, index 1 and
                // index 2.
                ret.put("index " + i, memPropIndexes.get(i));
            }
        }
        
        return MapFormatter.format(ret);
    }
}
