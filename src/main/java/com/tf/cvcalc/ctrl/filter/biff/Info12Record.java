/*
 * Reads an info record holding three flags from the low bits of a 32-bit value, followed by two
 * reserved bytes, and formats them with the parent's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

/**
 * PivotXls.Info12
 */
public class Info12Record extends BiffRecord {

    private int sheetData;
    private boolean supportAttribDrill;
    private boolean supportSubQuery;

    Info12Record(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        int data = stream.readInt();
        // sheetData keeps bit 0 as the int 0 or 1, while bits 1 and 2 become booleans. For
        // example, data 0x6 gives sheetData 0 and both flags true.
        sheetData = (data & (0x0001 << 0)) >> 0;
        supportAttribDrill = ((data & (0x0001 << 1)) >> 1) == 1;
        supportSubQuery = ((data & (0x0001 << 2)) >> 2) == 1;
        stream.skip(2);//reserved
    }

    @Override
    public String getRecordName() {
        return "SXDInfo12";
    }

    @Override
    @SuppressWarnings("CPD-START")
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>(6);
        map.put("description", parent.getDescription());
        map.put("sheetData", sheetData);
        map.put("srvSupportAttribDrill", supportAttribDrill);
        map.put("srvSupportSubQuery", supportSubQuery);
        return MapFormatter.format(map);
    }
}
