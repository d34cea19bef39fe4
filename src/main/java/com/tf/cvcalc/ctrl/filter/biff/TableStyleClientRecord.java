/*
 * Reads a pivot table style reference: six display flags from a 16-bit value read after six
 * skipped bytes, then a length-prefixed style name. It formats these with the parent's
 * description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

/**
 * PivotXls.TableStyleClient
 */
public class TableStyleClientRecord extends BiffRecord {

    private boolean isLastColumn;
    private boolean isRowStrips;
    private boolean isColumnStrips;
    private boolean isRowHeaders;
    private boolean isColumnHeaders;
    private boolean isDefaultStyle;
    private String name;

    TableStyleClientRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        stream.skip(6);

        int data = stream.readShort();
        // The flags come from bits 1 to 6, and bit 0 is not read. For example, data 0x42 sets only
        // isLastColumn and isDefaultStyle.
        isLastColumn = ((data & (0x0001 << 1)) >> 1) == 1;
        isRowStrips = ((data & (0x0001 << 2)) >> 2) == 1;
        isColumnStrips = ((data & (0x0001 << 3)) >> 3) == 1;
        isRowHeaders = ((data & (0x0001 << 4)) >> 4) == 1;
        isColumnHeaders = ((data & (0x0001 << 5)) >> 5) == 1;
        isDefaultStyle = ((data & (0x0001 << 6)) >> 6) == 1;
        name = stream.readUnicodeString(stream.readShort());
    }

    @Override
    public String getRecordName() {
        return "SXDTableStyleClient";
    }

    @Override
    @SuppressWarnings("CPD-START")
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>(9);
        map.put("description", parent.getDescription());
        map.put("isLastColumn", isLastColumn);
        map.put("isRowStrips", isRowStrips);
        map.put("isColumnStrips", isColumnStrips);
        map.put("isRowHeaders", isRowHeaders);
        map.put("isColumnHeaders", isColumnHeaders);
        map.put("isDefaultStyle", isDefaultStyle);
        map.put("name", name);
        return MapFormatter.format(map);
    }
}
