/*
 * Parses one calculated-member record of a pivot add-in collection into five flags, five Unicode
 * strings and a solve order, and renders them as a formatted map. read must run before toString,
 * or toString shows default values. toString also takes the description from the parent
 * collection.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

/**
 * PivotXls.Calc_Member
 */
public class CalcMemberRecord extends BiffRecord {

    /**
     * The five flags come from bits 0 to 4 of the first 32-bit value read.
     */
    private boolean isParentUnique;
    private boolean isMemberName;
    private boolean isSourceHier;
    private boolean isLongFormula;
    private boolean isSet;

    private String name;
    private String mdxFormula;
    private String memberName;
    private String sourceHierarchy;
    private String parentUnique;
    private int solveOrder;

    CalcMemberRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        // num starts at 0, and the post-increment in each shift moves it on, so the next four
        // lines test bits 0, 1, 2 and 3 in turn. For example, data 0x5 sets only isParentUnique
        // and isSourceHier.
        int data = stream.readInt();
        int num = 0;
        isParentUnique = ((data & (0x0001 << num)) >> num++) == 1;
        isMemberName = ((data & (0x0001 << num)) >> num++) == 1;
        isSourceHier = ((data & (0x0001 << num)) >> num++) == 1;
        isLongFormula = ((data & (0x0001 << num)) >> num++) == 1;
        // Bit 4 is tested with a fixed shift rather than through num, although num is already 4
        // here.
        isSet = ((data & (0x0001 << 4)) >> 4) == 1;
        stream.skip(2); //unused

        // Each string is read from its own 16-bit character count, and the five are read in this
        // fixed order.
        name = stream.readUnicodeString(stream.readShort());
        mdxFormula = stream.readUnicodeString(stream.readShort());
        memberName = stream.readUnicodeString(stream.readShort());
        sourceHierarchy = stream.readUnicodeString(stream.readShort());
        parentUnique = stream.readUnicodeString(stream.readShort());
        // The solve order is the last field, a 32-bit value after the strings.
        solveOrder = stream.readInt();

    }

    @Override
    public String getRecordName() {
        return "SXDCalcMember";
    }

    @Override
    @SuppressWarnings("CPD-START")
    public String toString() {
        // LinkedHashMap keeps insertion order, so the formatted output lists the fields in the
        // order they are put here.
        Map<String, Object> map = new LinkedHashMap<String, Object>(12);
        map.put("description", parent.getDescription());
        map.put("isParentUnique", isParentUnique);
        map.put("isMemberName", isMemberName);
        map.put("isSourceHier", isSourceHier);
        map.put("isLongFormula", isLongFormula);
        map.put("isSet", isSet);
        map.put("name", name);
        map.put("mdxFormula", mdxFormula);
        map.put("memberName", memberName);
        map.put("sourceHierarchy", sourceHierarchy);
        map.put("parentUnique", parentUnique);
        map.put("solveOrder", solveOrder);
        return MapFormatter.format(map);
    }
}
