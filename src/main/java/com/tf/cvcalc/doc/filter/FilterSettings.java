package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.base.filter.BaseTypeMapper;
import com.tf.cvcalc.base.format.FormatConstants;

/**
 * Converts the cell-format codes of a BIFF file into the model's codes
 * ({@link FormatConstants}), for the file version being read.
 */
public class FilterSettings {

    private final boolean legacy;

    /** @param legacy true for a BIFF5 file */
    public FilterSettings(boolean legacy) {
        this.legacy = legacy;
    }

    /** True for a BIFF5 file: 8-bit strings and the BIFF5 XF layout. */
    public boolean isLegacyFormat() {
        return legacy;
    }

    /** The model font index of a BIFF font index, which skips the unused index 4. */
    public int getFontIndex(int biffIndex) {
        // Index 4 is skipped, so 5 becomes 4 and 6 becomes 5; 0 to 4 keep their value.
        return biffIndex > 4 ? biffIndex - 1 : biffIndex;
    }

    /** The model palette index of a BIFF colour index. */
    public byte convertColor(int biffColor) {
        // The cast keeps only the low 8 bits of the model index.
        return (byte) ColorIndexConverter.toModelIndex(biffColor);
    }

    public int toHorizontalAlign(int biffCode) {
        return code(BaseTypeMapper.horizontalAlignCodes, biffCode);
    }

    public int toVerticalAlign(int biffCode) {
        return code(BaseTypeMapper.verticalAlignCodes, biffCode);
    }

    public byte toBorderStyle(int biffCode) {
        return (byte) code(BaseTypeMapper.borderStyleCodes, biffCode);
    }

    public byte toPattern(int biffCode) {
        return (byte) code(BaseTypeMapper.patternCodes, biffCode);
    }

    /** The reading order of the BIFF code: 0 by context, 1 left to right, 2 right to left. */
    public int toReadingOrder(int biffCode) {
        return biffCode == 1 ? FormatConstants.READING_LTR
                : biffCode == 2 ? FormatConstants.READING_RTL : 0;
    }

    public boolean toBoolean(int bit) {
        // Any non-zero value counts as true, so a masked bit need not be shifted down to 1.
        return bit != 0;
    }

    /** The model code at the BIFF code's place; codes past the table give the first entry. */
    private static int code(int[] table, int biffCode) {
        // Negative codes also fall back to the first entry, so every table needs at least one
        // entry.
        return biffCode >= 0 && biffCode < table.length ? table[biffCode] : table[0];
    }
}
