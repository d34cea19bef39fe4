/*
 * Reads one pivot rule record. A 32-bit option field and a 16-bit field are unpacked into flags,
 * followed by four byte-sized row and column bounds and three integer indexes. toString reports
 * them in read order.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Record description - SXDrule Structure
 */
public class PivotRuleRecord extends BiffRecord
{
    private int ruleType;
    private int part;
    private boolean dataOnly;
    private boolean labelOnly;
    private boolean grandRow;
    private boolean grandCol;
    private boolean grandRowSaved;
    private boolean grandColSaved;
    private boolean fuzzy;

    private boolean lineMode;
    private int drillOnly;

    private int firstRow;
    private int lastRow;
    private int firstCol;
    private int lastCol;
    private int filterIndex;
    private int dimIndex;
    private int xvdIndex;

    PivotRuleRecord(PivotAddl parent)
    {
        super(parent);
    }

    @Override
    public String getRecordName()
    {
        return "SXDrule";
    }

    @Override
    public void read(RecordStream reader)
    {
        reader.skip(6);
        int field = reader.readInt();
        // Bits 4-7 give the rule type and bits 8-13 single flags; e.g. field 0x0230 yields rule
        // type 3 with dataOnly set and part 0.
        ruleType = (field & 0x00f0) >> 4;
        part = (field & 0x0100) >> 8;
        dataOnly = (field & 0x0200) >> 9 == 1;
        labelOnly = (field & 0x0400) >> 10 == 1;
        grandRow = (field & 0x0800) >> 11 == 1;
        grandCol = (field & 0x1000) >> 12 == 1;
        grandRowSaved = (field & 0x2000) >> 13 == 1;
        // Bit 14 is not read; the saved-column flag comes from bit 15 and fuzzy from bit 16.
        grandColSaved = (field & 0x8000) >> 15 == 1;
        fuzzy = (field & 0x10000) >> 16 == 1;

        // The field variable is reused for the 16-bit word, of which only bits 1 and 5 are read.
        field = reader.readShort();
        lineMode = (field & 0x0002) >> 1 == 1;
        // drillOnly stays an int holding 0 or 1 rather than a boolean.
        drillOnly = (field & 0x0020) >> 5;

        // Each bound takes one byte, so the four of them occupy four bytes before the three
        // indexes.
        firstRow = reader.readByte();
        lastRow = reader.readByte();
        firstCol = reader.readByte();
        lastCol = reader.readByte();

        filterIndex = reader.readInt();
        dimIndex = reader.readInt();
        xvdIndex = reader.readInt();
    }

    @Override
    public String toString()
    {
        Map map = new LinkedHashMap();
        map.put("description", parent.getDescription());
        map.put("sxrType", ruleType);
        map.put("part", part);
        map.put("isDataOnly", dataOnly);
        map.put("isLabelOnly", labelOnly);
        map.put("isGrandRow", grandRow);
        map.put("isGrandCol", grandCol);
        map.put("isGrandRowSav", grandRowSaved);
        map.put("isGrandColSav", grandColSaved);
        map.put("isFuzzy", fuzzy);
        map.put("isLineMode", lineMode);
        map.put("drillOnly", drillOnly);
        map.put("firstRow", firstRow);
        map.put("lastRow", lastRow);
        map.put("firstCol", firstCol);
        map.put("lastCol", lastCol);
        map.put("csxfilt", filterIndex);
        map.put("iDim", dimIndex);
        map.put("isxvd", xvdIndex);

        return MapFormatter.format(map);
    }
}
