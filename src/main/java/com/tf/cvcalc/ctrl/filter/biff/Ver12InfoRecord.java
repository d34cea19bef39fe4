/*
 * Reads the version 12 pivot option record: one 32-bit word unpacked into fifteen flags and an
 * indent increment, followed by 2 skipped bytes. toString reports each value by name.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Record description - SXDVer12Info
 */

public class Ver12InfoRecord extends BiffRecord
{

    private boolean defaultCompact;
    private boolean defaultOutline;
    private boolean outlineData;
    private boolean compactData;
    private boolean newDropZones;
    private boolean published;
    private boolean turnOffImmersive;
    private boolean singleFilterPerField;
    private boolean nonDefaultSortInFlist;
    private boolean dontUseCustomLists;
    private boolean hideDrillIndicators;
    private boolean printDrillIndicators;
    private boolean memPropsInTips;
    private boolean noPivotTips;
    /**
     * Seven-bit value taken from the top byte of the option word.
     */
    private int indentInc;
    private boolean noHeaders;

    Ver12InfoRecord(PivotAddl parent)
    {
        super(parent);
    }

    @Override
    public void read(RecordStream reader)
    {
        int value = reader.readInt();
        // Bits 0-8 map one-to-one onto the first nine flags.
        defaultCompact = (value & 0x0001) >> 0 == 1;
        defaultOutline = (value & 0x0002) >> 1 == 1;
        outlineData = (value & 0x0004) >> 2 == 1;
        compactData = (value & 0x0008) >> 3 == 1;
        newDropZones = (value & 0x0010) >> 4 == 1;
        published = (value & 0x0020) >> 5 == 1;
        turnOffImmersive = (value & 0x0040) >> 6 == 1;
        singleFilterPerField = (value & 0x0080) >> 7 == 1;

        nonDefaultSortInFlist = (value & 0x0100) >> 8 == 1;
        // Bits 9 and 11-19 are not read.
        dontUseCustomLists = (value & 0x0400) >> 10 == 1;
        hideDrillIndicators = (value & 0x100000) >> 20 == 1;
        printDrillIndicators = (value & 0x200000) >> 21 == 1;
        memPropsInTips = (value & 0x400000) >> 22 == 1;
        noPivotTips = (value & 0x800000) >> 23 == 1;
        // Bits 24-30 give the indent increment, from 0 to 127; e.g. 0x05000000 yields 5.
        indentInc = (value & 0x7f000000) >> 24;
        // The unsigned shift matters here: the masked value 0x80000000 is negative, so a signed >>
        // 31 would give -1 and the flag would never be true.
        noHeaders = (value & 0x80000000) >>> 31 == 1;

        // Skips the 2 bytes that follow the option word.
        reader.skip(2);
    }

    @Override
    public String getRecordName()
    {
        return "SXDVer12Info";
    }

    @Override
    public String toString()
    {
        Map map = new LinkedHashMap();
        map.put("description", parent.getDescription());
        map.put("isDefaultCompact", defaultCompact);
        map.put("isDefaultOutline", defaultOutline);
        map.put("isOutlineData", outlineData);
        map.put("isCompactData", compactData);
        map.put("isNewDropZones", newDropZones);
        map.put("isPublished", published);
        map.put("isTurnOffImmersive", turnOffImmersive);
        map.put("isSingleFilterPerField", singleFilterPerField);
        map.put("isNonDefaultSortInFlist", nonDefaultSortInFlist);
        map.put("isDontUseCustomLists", dontUseCustomLists);
        map.put("isHideDrillIndicators", hideDrillIndicators);
        map.put("isPrintDrillIndicators", printDrillIndicators);
        map.put("isMemPropsInTips", memPropsInTips);
        map.put("isNoPivotTips", noPivotTips);
        map.put("indentInc", indentInc);
        map.put("isNoHeaders", noHeaders);

        return MapFormatter.format(map);
    }
}
