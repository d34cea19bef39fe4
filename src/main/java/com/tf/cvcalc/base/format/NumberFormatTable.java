package com.tf.cvcalc.base.format;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The workbook's number formats by id: the built-in formats 0–49 with their standard codes
 * and the workbook's own codes from id 164 on. A cell format refers to one by its id.
 */
public class NumberFormatTable {

    /** The first id of a workbook's own format. */
    public static final int FIRST_CUSTOM_ID = 164;

    /**
     * Indexed by id. The nulls at 23 to 36 leave those ids without a format, so getFormat gives
     * General for them.
     */
    private static final String[] BUILT_IN = {
            "General", "0", "0.00", "#,##0", "#,##0.00",
            "\"$\"#,##0_);(\"$\"#,##0)", "\"$\"#,##0_);[Red](\"$\"#,##0)",
            "\"$\"#,##0.00_);(\"$\"#,##0.00)", "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)",
            "0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yyyy", "d-mmm-yy", "d-mmm",
            "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yyyy h:mm",
            null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            "#,##0_);(#,##0)", "#,##0_);[Red](#,##0)", "#,##0.00_);(#,##0.00)",
            "#,##0.00_);[Red](#,##0.00)",
            "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)",
            "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)",
            "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
            "_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)",
            "mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@" };

    private final TreeMap<Integer, NumberFormat> formats = new TreeMap<>();
    /**
     * Keyed by the code text, so formats with the same code share one parsed FormatCode.
     */
    private final Map<String, FormatCode> parsedCodes = new HashMap<>();

    public NumberFormatTable() {
        for (int id = 0; id < BUILT_IN.length; id++) {
            if (BUILT_IN[id] != null) {
                try {
                    formats.put(id, new NumberFormat(id, BUILT_IN[id], resolve(BUILT_IN[id])));
                } catch (FormatParseException e) {
                    // The built-in codes are fixed, so a parse failure here is an internal error
                    // and not bad input.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The format of the id; an id with no format gives General. */
    public NumberFormat getFormat(int id) {
        NumberFormat format = formats.get(id);
        // Falls back to id 0, which the constructor fills with General.
        return format != null ? format : formats.get(0);
    }

    /** The ids that have a format, in ascending order. */
    public java.util.Set<Integer> getIds() {
        // A live view of the map's keys, not a copy.
        return formats.keySet();
    }

    /** Whether the id is one of the built-in ids, below {@link #FIRST_CUSTOM_ID}. */
    public boolean isBuiltIn(int id) {
        // Ids 50 to 163 count as built-in although the table holds no format for them.
        return id >= 0 && id < FIRST_CUSTOM_ID;
    }

    /** Whether the format of the id shows dates or times. */
    public boolean isDateFormat(int id) {
        return getFormat(id).isDateFormat();
    }

    /** The parsed form of a format code. */
    public FormatCode resolve(String code) throws FormatParseException {
        FormatCode parsed = parsedCodes.get(code);
        if (parsed == null) {
            parsed = FormatCode.parse(code);
            parsedCodes.put(code, parsed);
        }
        return parsed;
    }

    /** Puts the format at the id, as a file numbers it. */
    public void set(int id, NumberFormat format) {
        // Overwrites any format at the id and renumbers the object, so one object put at two ids
        // keeps only the last id.
        format.setId(id);
        formats.put(id, format);
    }

    /** The id of the format of the code, the code added as a new format if none has it. */
    public int add(String code) throws FormatParseException {
        // Ascending ids with an exact, case-sensitive match, so a built-in code wins over a custom
        // duplicate.
        for (NumberFormat format : formats.values()) {
            if (format.getFormatCode().equals(code)) {
                return format.getFormatId();
            }
        }
        // The id follows the highest one and is never below 164: with only built-ins the new id is
        // 164, and with 170 present it is 171. Gaps are not reused.
        int id = Math.max(FIRST_CUSTOM_ID, formats.lastKey() + 1);
        // resolve throws before put, so a bad code adds nothing.
        formats.put(id, new NumberFormat(id, code, resolve(code)));
        return id;
    }
}
