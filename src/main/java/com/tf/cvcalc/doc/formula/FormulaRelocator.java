package com.tf.cvcalc.doc.formula;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.doc.Workbook;

import org.apache.poi.ss.formula.ptg.AreaNPtg;
import org.apache.poi.ss.formula.ptg.AreaPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefNPtg;
import org.apache.poi.ss.formula.ptg.RefPtg;

/**
 * Puts the tokens of a BIFF shared formula (SHRFMLA) at a cell: its tRefN and tAreaN tokens hold
 * the relative parts of their references as offsets from the cell, and become tRef and tArea
 * tokens with the cell's own coordinates.
 */
public final class FormulaRelocator {

    private FormulaRelocator() {
    }

    /** The tokens for the cell at row, col; the tokens themselves if they cannot be read. */
    public static byte[] relocate(Workbook book, byte[] tokens, int row, int col) {
        try {
            Ptg[] ptgs = PtgTypes.toPtgs(tokens);
            for (int i = 0; i < ptgs.length; i++) {
                ptgs[i] = relocate(ptgs[i], row, col);
            }
            return PtgTypes.toBytes(ptgs);
        } catch (FormulaException e) {
            DebugLog.debug(DebugCategory.CALC, e.getMessage());
            // Unreadable tokens come back unchanged after a debug log.
            return tokens;
        }
    }

    /** The token with its offsets taken from the cell; other tokens as they are. */
    static Ptg relocate(Ptg ptg, int row, int col) {
        Ptg result;
        if (ptg instanceof RefNPtg) {
            RefNPtg r = (RefNPtg) ptg;
            // Relative flags are kept, so the written text still marks those parts relative.
            result = new RefPtg(rowOf(r.getRow(), r.isRowRelative(), row),
                    colOf(r.getColumn(), r.isColRelative(), col), r.isRowRelative(), r.isColRelative());
        } else if (ptg instanceof AreaNPtg) {
            AreaNPtg a = (AreaNPtg) ptg;
            result = new AreaPtg(rowOf(a.getFirstRow(), a.isFirstRowRelative(), row),
                    rowOf(a.getLastRow(), a.isLastRowRelative(), row),
                    colOf(a.getFirstColumn(), a.isFirstColRelative(), col),
                    colOf(a.getLastColumn(), a.isLastColRelative(), col),
                    a.isFirstRowRelative(), a.isLastRowRelative(), a.isFirstColRelative(),
                    a.isLastColRelative());
        } else {
            return ptg;
        }
        // The new token starts with its default operand class; the original's is carried over.
        result.setClass(ptg.getPtgClass());
        return result;
    }

    private static int rowOf(int value, boolean relative, int row) {
        // A relative row holds a signed 16-bit offset, wrapped into 0..65535: row 3 with 0xFFFF
        // (-1) gives 2, row 0 with -1 gives 65535. Absolute rows are kept.
        return relative ? (row + (short) value) & 0xFFFF : value;
    }

    private static int colOf(int value, boolean relative, int col) {
        // A relative column holds a signed 8-bit offset: column 0 with 0xFF (-1) gives 255.
        return relative ? (col + (byte) value) & 0xFF : value;
    }
}
