/*
 * Reads a 6-byte version record: one functionality level byte and 5 reserved bytes. toString
 * reports the parent's description and that level.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PivotVersionMacro extends BiffRecord {
    private byte functionalityLevel;
    
    PivotVersionMacro(PivotAddl pivotAddl) {
        super(pivotAddl);
    }
    
    public void read(RecordStream st) {
        // The level keeps the raw signed byte. The three skips consume the 1, 2 and 2 reserved
        // bytes that follow it.
        functionalityLevel = (byte)st.readByte();
        st.skip(1); // reserved
        st.skip(2); // reserved
        st.skip(2); // reserved
    }
    
    public String getRecordName() {
        return "SXDVerSXMacro";
    }
    
    public String toString() {
        Map ret = new LinkedHashMap();
        
        ret.put("description", parent.getDescription());
        ret.put("data functionality level that the PivotCache was created with", functionalityLevel);
        
        return MapFormatter.format(ret);
    }
}
