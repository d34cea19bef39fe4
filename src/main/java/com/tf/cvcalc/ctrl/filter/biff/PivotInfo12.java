/*
 * Reads one 32-bit flag word into five booleans and then skips 2 reserved bytes. toString reports
 * the parent's description and each flag, in declaration order.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PivotInfo12 extends BiffRecord {
    private boolean unbalancedRealKnown;
    private boolean unbalancedReal;
    private boolean unbalancedGroupKnown;
    private boolean unbalancedGroup;
    private boolean hidden;
    
    PivotInfo12(PivotAddl pivotAddl) {
        super(pivotAddl);
    }
    
    public void read(RecordStream st) {
        // Bits 0 to 4 map in order to the five fields. For example, flags 0x13 sets
        // unbalancedRealKnown, unbalancedReal and hidden, and leaves the two group flags false.
        int flags = st.readInt();
        unbalancedRealKnown = ((flags & 0x01) >> 0) == 0x01;
        unbalancedReal = ((flags & 0x02) >> 1) == 0x01;
        unbalancedGroupKnown = ((flags & 0x04) >> 2) == 0x01;
        unbalancedGroup = ((flags & 0x08) >> 3) == 0x01;
        hidden = ((flags & 0x10) >> 4) == 0x01;
        
        st.skip(2); // Reserved
    }
    
    public String getRecordName() {
        return "SXDInfo12";
    }
    
    public String toString() {
        Map ret = new LinkedHashMap();
        
        ret.put("description", parent.getDescription());
        ret.put("isUnbalancedRealKnown", unbalancedRealKnown);
        ret.put("isUnbalancedReal", unbalancedReal);
        ret.put("isUnbalancedGroupKnown", unbalancedGroupKnown);
        ret.put("isUnbalancedGroup", unbalancedGroup);
        ret.put("isHidden", hidden);
        
        return MapFormatter.format(ret);
    }
}
