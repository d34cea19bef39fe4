/*
 * Reads a pivot filter record whose layout depends on its filter type. Type 3 carries a top-N
 * definition; every other type carries two comparison values and a join code. toString repeats the
 * same type test, so it prints only the fields of the branch that was read.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

/**
 * PivotXls.Filter_begin in Excel
 */
public class PivotXlsFilter extends BiffRecord {
    private int filterType;
    private int criteria;

    // top 10 filters
    private int top10Ft;
    private boolean isTop;
    private double numTopN;

    // anything besides top 10
    private int vts1;
    private int grbitSign1;
    private double vtValue1;
    private int vts2;
    private int grbitSign2;
    private double vtValue2;
    private int join1;

    PivotXlsFilter(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        stream.skip(6);

        filterType = stream.readInt();
        criteria = stream.readInt();

        // top10
        if (filterType == 0x03) {
            top10Ft = stream.readInt();
            isTop = (stream.readShort() & 0x01) == 1;
            numTopN = stream.readDouble();
            stream.skip(14);
        } else {
            // Two conditions, each a one-byte type, a one-byte sign code and a double, then a
            // 32-bit join code and 4 skipped bytes.
            vts1 = stream.readByte();
            grbitSign1 = stream.readByte();
            vtValue1 = stream.readDouble();
            vts2 = stream.readByte();
            grbitSign2 = stream.readByte();
            vtValue2 = stream.readDouble();
            join1 = stream.readInt();
            stream.skip(4);
        }
    }

    @Override
    public String getRecordName() {
        return "SXDXlsFilter";
    }

    @Override
    @SuppressWarnings("CPD-START")
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>(12);
        map.put("description", parent.getDescription());
        map.put("cft", filterType);
        map.put("ccriteria", criteria);
        // top10filters
        if (filterType == 0x03) {
            map.put("top10ft", top10Ft);
            map.put("isTop", isTop);
            map.put("numTopN", numTopN);
        } else {
            map.put("vts1", vts1);
            map.put("grbitSign1", grbitSign1);
            map.put("vtValue1", vtValue1);
            map.put("vts2", vts2);
            map.put("grbitSign2", grbitSign2);
            map.put("vtValue2", vtValue2);
            // A legend entry for the join codes is placed just before the join value itself.
            map.put("join option", "0 : none, 1 : and, 2 : or");
            map.put("djoin1", join1);
        }
        return MapFormatter.format(map);
    }
}
