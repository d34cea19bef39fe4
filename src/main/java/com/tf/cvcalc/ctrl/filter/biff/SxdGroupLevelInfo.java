/*
 * Reads a group level info record. A flag integer and 2 skipped bytes come first. The inherited
 * NamedStringRecord read then takes the level name, which toString shows as levelName.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Record description - SXDGrpLevelInfo Structure
 */

public class SxdGroupLevelInfo extends NamedStringRecord
{
    private int groupLevel;
    private boolean customRollUp;

    SxdGroupLevelInfo(PivotAddl parent)
    {
        super(parent, "SXDGrpLevelInfo");
    }

    @Override
    public void read(RecordStream reader)
    {
        int field = reader.readInt();
        // groupLevel keeps bit 0 as 0 or 1, while bit 2 gives customRollUp; bit 1 is not read.
        groupLevel = field & 0x0001;
        customRollUp = (field & 0x0004) >> 2 == 1;
        reader.skip(2);
        // The flags and the skip must run before delegating, so the string read starts at the
        // name.
        super.read(reader);
    }
    
    @Override
    public String getRecordName()
    {
        return "SXDGrpLevelInfo";
    }
    
    @Override
    public String toString()
    {
        Map map = new LinkedHashMap();
        map.put("description", parent.getDescription());
        map.put("isGroupLevel", groupLevel);
        map.put("isCustomRollUp", customRollUp);
        map.put("levelName", this.value);

        return MapFormatter.format(map);
    }
}
