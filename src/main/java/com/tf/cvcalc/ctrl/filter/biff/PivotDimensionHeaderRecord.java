/*
 * Holds one dimension header record read from a pivot stream and renders it for display. read
 * consumes a fixed prefix, an index and three character counts, then three Unicode strings whose
 * lengths are those counts. toString lists every field in read order.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Record description - SXDSXDH Structure
 */
public class PivotDimensionHeaderRecord extends BiffRecord
{
    private int xth;
    private int dimensionNameLength;
    private int dimensionUniqueLength;
    private int dimensionCaptionLength;
    private String dimensionName;
    private String dimensionUnique;
    private String dimensionCaption;

    PivotDimensionHeaderRecord(PivotAddl parent)
    {
        super(parent);
    }

    @Override
    public String getRecordName()
    {
        return "SXDSXDH";
    }

    @Override
    public void read(RecordStream stream)
    {
        // Skips 6 leading bytes before the fixed fields, as PivotFilterRecord and PivotRuleRecord
        // also do.
        stream.skip(6);
        xth = stream.readInt();
        dimensionNameLength = stream.readShort();
        dimensionUniqueLength = stream.readShort();
        dimensionCaptionLength = stream.readShort();

        // All three counts are read before any string, so the strings must follow in this order:
        // name, unique name, caption.
        dimensionName = stream.readUnicodeString(dimensionNameLength);
        dimensionUnique = stream.readUnicodeString(dimensionUniqueLength);
        dimensionCaption = stream.readUnicodeString(dimensionCaptionLength);
    }

    @Override
    public String toString()
    {
        // LinkedHashMap keeps insertion order, so the formatted text lists the fields in the same
        // order as the record.
        Map map = new LinkedHashMap();
        map.put("description", parent.getDescription());
        map.put("isxth", xth);
        map.put("cchDimensionName", dimensionNameLength);
        map.put("cchDimensionUnique", dimensionUniqueLength);
        map.put("cchDimensionCaption", dimensionCaptionLength);
        map.put("dimensionName", dimensionName);
        map.put("dimensionUnique", dimensionUnique);
        map.put("dimensionCaption", dimensionCaption);

        return MapFormatter.format(map);
    }
}
