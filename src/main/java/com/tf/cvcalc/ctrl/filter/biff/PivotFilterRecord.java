/*
 * Reads one pivot filter record. After a 6-byte skip, a flag word gives the axis and selection
 * state, then a subtotal flag word and three integer indexes follow. toString lists them in
 * insertion order.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PivotFilterRecord extends BiffRecord
{
    private boolean selected;
    private int sbtFlags;
    private int dimIndex;
    private int xvdIndex;
    private int xvdCount;
    private String axis;

    PivotFilterRecord(PivotAddl parent)
    {
        super(parent);
    }

    @Override
    public String getRecordName()
    {
        return "SXDSXfilt";
    }

    @Override
    public void read(RecordStream reader)
    {
        reader.skip(6);

        int flag = reader.readShort();
        // The first set bit among bits 0, 1 and 2 decides the axis, so row beats column and column
        // beats page; e.g. flag 0x0003 gives RowAxis, and 0x0000 gives DataAxis.
        boolean row = (flag & 0x0001) >> 0 == 1 ? true : false;
        boolean col = (flag & 0x0002) >> 1 == 1 ? true : false;
        boolean page = (flag & 0x0004) >> 2 == 1 ? true : false;
        if (row)
            axis = "RowAxis";
        else if (col)
            axis = "ColAxis";
        else if (page)
            axis = "PageAxis";
        else
            axis = "DataAxis";
        // Bit 4 is the selection flag; bit 3 is not read.
        selected = (flag & 0x0010) >> 4 == 1;

        sbtFlags = reader.readShort();

        dimIndex = reader.readInt();
        xvdIndex = reader.readInt();
        xvdCount = reader.readInt();
    }

    @Override
    public String toString()
    {
        Map map = new LinkedHashMap();
        map.put("description", parent.getDescription());
        map.put("axis", axis);
        map.put("isSelected", selected);
        map.put("grbitSbt", sbtFlags);
        map.put("iDim", dimIndex);
        map.put("isxvd", xvdIndex);
        map.put("cisxvd", xvdCount);

        return MapFormatter.format(map);
    }
}
