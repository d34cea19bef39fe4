package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.CellRange;

/**
 * A reference operand of a formula as the formula writer sees it: the cells it covers, which of
 * its rows and columns are relative, and the text the writer puts before its address.
 */
public class FormulaToken {

    /** Relative-flag bits. */
    public static final int FIRST_ROW = 1, FIRST_COLUMN = 2, LAST_ROW = 4, LAST_COLUMN = 8;

    /**
     * Null for deleted cells; callers must check before reading it.
     */
    private final CellRange range;
    /**
     * Tokens from the writer's tokenOf set the first and last bits together for a single cell.
     */
    private final int relative;
    private final boolean area;
    /**
     * Empty until the writer sets it, so appending an unset prefix adds nothing.
     */
    private String prefix = "";

    /**
     * @param range the cells, or null for a reference to deleted cells (#REF!)
     * @param relative the relative-flag bits
     * @param area true for an area operand, false for a single cell
     */
    public FormulaToken(CellRange range, int relative, boolean area) {
        this.range = range;
        this.relative = relative;
        this.area = area;
    }

    public CellRange getRange() {
        return range;
    }

    /** Whether the part (one of the flag bits) is relative. */
    public boolean isRelative(int part) {
        return (relative & part) != 0;
    }

    public boolean isArea() {
        return area;
    }

    /** The text before the address: a sheet or book prefix, or nothing. */
    public String getPrefix() {
        return prefix;
    }

    void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
