/*
 * Reads one icon set record of exactly 6 bytes: a 4-byte value followed by 2 reserved bytes.
 * toString lists the parent's description and that value through MapFormatter, in insertion order.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PivotIconset extends BiffRecord {
    private int iconset;

    PivotIconset(PivotAddl pivotAddl) {
        super(pivotAddl);
    }

    public void read(RecordStream st) {
        iconset = st.readInt();
        st.skip(2); // Reserved
    }

    public String getRecordName() {
        return "SXDIconset";
    }

    public String toString() {
        Map ret = new LinkedHashMap();

        ret.put("description", parent.getDescription());
        ret.put("dwIconset", iconset);

        return MapFormatter.format(ret);
    }
}
