/*
 * Reads a property record: a flag word, 2 reserved bytes, a length-prefixed Unicode name and four
 * 16-bit fields, in that order. toString reports the parent's description and every field, in the
 * order read.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PivotProperty extends BiffRecord {
    private boolean displayInReport;
    private boolean displayInTip;
    private boolean displayInCaption;
    private int cchProperty;
    private String stProperty;
    private int cchLevelUnq;
    private int ichPropName;
    private int cchPropName;
    private int isxtl;
    
    PivotProperty(PivotAddl pivotAddl) {
        super(pivotAddl);
    }
    
    public void read(RecordStream st) {
        // Only bits 0, 1 and 2 are used: display in report, in tip and in caption.
        int flags = st.readInt();
        displayInReport = ((flags & 0x01) >> 0) == 0x01;
        displayInTip = ((flags & 0x02) >> 1) == 0x01;
        displayInCaption = ((flags & 0x04) >> 2) == 0x01;
        
        st.skip(2); // Reserved
        
        // The 16-bit count is read first and passed as the length of the Unicode string that
        // follows, so it must be consumed before the string.
        cchProperty = st.readUShort();
        stProperty = st.readUnicodeString(cchProperty);
        
        // These four 16-bit fields follow the string directly, so their offsets depend on the
        // string length read above.
        cchLevelUnq = st.readUShort();
        ichPropName = st.readUShort();
        cchPropName = st.readUShort();
        isxtl = st.readUShort();
    }
    
    public String getRecordName() {
        return "SXDProperty";
    }
    
    public String toString() {
        Map ret = new LinkedHashMap();
        
        ret.put("description", parent.getDescription());
        ret.put("isDisplayInReport", displayInReport);
        ret.put("isDisplayInTip", displayInTip);
        ret.put("isDisplayInCaption", displayInCaption);
        ret.put("cchProperty", cchProperty);
        ret.put("stProperty", stProperty);
        ret.put("cchLevelUnq", cchLevelUnq);
        ret.put("ichPropName", ichPropName);
        ret.put("cchPropName", cchPropName);
        ret.put("isxtl", isxtl);
        
        return MapFormatter.format(ret);
    }
}
