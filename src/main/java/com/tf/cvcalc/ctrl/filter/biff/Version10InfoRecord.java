/*
 * Reads version 10 pivot settings and writes them into the info of the last pivot table of the
 * current sheet. toString lists this record's own fields next to the parent's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.pivot.PivotTableList;
import com.tf.calc.doc.pivot.PivotTableInfo;
import com.tf.cvcalc.base.util.MapFormatter;

/**
 * PivotXls.Version10_Info
 */
public class Version10InfoRecord extends BiffRecord {
    private int verSxMacro;
    private boolean isDisplayImmediateItems;
    private boolean isEnableDataEd;
    private boolean isDisableFList;
    private boolean isReenterOnLoadOnce;
    private boolean isNotViewCalculatedMembers;
    private boolean isNotVisualTotals;
    private boolean isPageMultipleTiemLabel;
    private boolean isTensorFillCv;
    private boolean isHideDDData;

    Version10InfoRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded);
    }

    @Override
    public void read(RecordStream stream) {
        // The record context must be a CalcSheet whose pivot list is not empty. size() - 1 picks
        // the last table, so this record has to follow the one that added that table.
        CalcSheet ctx = (CalcSheet) stream.getRecordContext();
        PivotTableList pivotTables = ctx.getPivotTables();
        PivotTableInfo pc = pivotTables.get(pivotTables.size() - 1).getTableInfo();

        // Reads a one-byte macro version, a 16-bit flag word kept whole, one more byte and two
        // skipped bytes. Only the first two values are stored, and the extra byte is read just to
        // move past it.
        byte version_macro = (byte) stream.readByte();
        short data = (short) stream.readShort();
        short unused = (short) stream.readByte();
        stream.skip(2);//unused

        pc.setMacroVersion(version_macro);
        pc.setVersion10Flags(data);
    }

    @Override
    public String getRecordName() {
        return "SXDVer10Info";
    }

    @Override
    @SuppressWarnings("CPD-START")
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>(14);
        map.put("description", parent.getDescription());
        map.put("verSxMacro", verSxMacro);
        map.put("isDisplayImmediateItems", isDisplayImmediateItems);
        map.put("isEnableDataEd", isEnableDataEd);
        map.put("isDisableFList", isDisableFList);
        map.put("isReenterOnLoadOnce", isReenterOnLoadOnce);
        map.put("isNotViewCalculatedMembers", isNotViewCalculatedMembers);
        map.put("isNotVisualTotals", isNotVisualTotals);
        map.put("isPageMultipleTiemLabel", isPageMultipleTiemLabel);
        map.put("isTensorFillCv", isTensorFillCv);
        map.put("isHideDDData", isHideDDData);
        return MapFormatter.format(map);
    }
}
