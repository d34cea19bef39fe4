package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A workbook: its sheets, the active one, and the shared-string table that string cells refer
 * to.
 */
public abstract class Workbook {

    private final List<CalcDocument> sheets = new ArrayList<>();
    private int activeSheetIndex;
    private final List<SharedString> sharedStrings = new ArrayList<>();
    private final Map<String, Integer> sharedStringIndex = new HashMap<>();

    /** Creates a sheet of this workbook that stands at the index. */
    protected abstract CalcDocument newSheet(int index);

    public int getSheetCount() {
        return sheets.size();
    }

    public CalcDocument getSheet(int index) {
        return sheets.get(index);
    }

    /** Adds a sheet at the end. */
    public void addSheet(CalcDocument sheet) {
        sheets.add(sheet);
    }

    /** Adds a new sheet with the name at the end. */
    public CalcDocument addSheet(String name) {
        CalcDocument sheet = newSheet(sheets.size());
        sheet.setName(name);
        sheets.add(sheet);
        return sheet;
    }

    /** The index of the sheet with the name, ignoring case, or -1. */
    public int getSheetIndex(String name) {
        for (int i = 0; i < sheets.size(); i++) {
            if (sheets.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getActiveSheetIndex() {
        return activeSheetIndex;
    }

    public void setActiveSheetIndex(int activeSheetIndex) {
        this.activeSheetIndex = activeSheetIndex;
    }

    public CalcDocument getActiveSheet() {
        return sheets.isEmpty() ? null : sheets.get(activeSheetIndex);
    }

    // ---------------------------------------------------------------- shared strings

    /** The index of the text in the shared-string table, added if it is not there yet. */
    public int addSharedString(String text) {
        Integer index = sharedStringIndex.get(text);
        if (index == null) {
            index = sharedStrings.size();
            sharedStrings.add(new SharedString(text));
            sharedStringIndex.put(text, index);
        }
        return index;
    }

    /** Adds a string with rich-text runs; equal texts with runs are kept apart. */
    public int addSharedString(SharedString string) {
        sharedStrings.add(string);
        return sharedStrings.size() - 1;
    }

    public String getString(int index) {
        return sharedStrings.get(index).getText();
    }

    /** The shared-string table, in index order. */
    public List<SharedString> getSharedStrings() {
        return sharedStrings;
    }
}
