/*
 * Reads a 4-byte count followed by 2 reserved bytes, 6 bytes in all. toString reports the parent's
 * description and the count under the key ifdbMemProp.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PivotIfdbMpMapCount extends BiffRecord {
    private int ifdbMemPropCount;
    
    PivotIfdbMpMapCount(PivotAddl pivotAddl) {
        super(pivotAddl);
    }
    
    public void read(RecordStream st) {
        ifdbMemPropCount =  st.readInt();
        st.skip(2); // Reserved
    }
    
    public String getRecordName() {
        return "SXDIfdbMpMapCount";
    }
    
    public String toString() {
        Map ret = new LinkedHashMap();
        
        ret.put("description", parent.getDescription());
        ret.put("ifdbMemProp", ifdbMemPropCount);
        
        return MapFormatter.format(ret);
    }
}
