package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.CellRange;

/**
 * A reference operand that names its sheets through an entry of the extern sheet table (BIFF
 * tRef3d, tArea3d and their deleted forms).
 */
public class Ref3dToken extends FormulaToken {

    private final int externSheetIndex;

    /**
     * The table index is kept next to the range, so the deleted forms can still name their sheets.
     */
    public Ref3dToken(CellRange range, int relative, boolean area, int externSheetIndex) {
        super(range, relative, area);
        this.externSheetIndex = externSheetIndex;
    }

    /** The index of the extern sheet table entry. */
    public int getExternSheetIndex() {
        return externSheetIndex;
    }
}
