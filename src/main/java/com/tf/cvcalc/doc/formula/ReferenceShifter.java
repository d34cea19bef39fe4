package com.tf.cvcalc.doc.formula;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.doc.Workbook;

import org.apache.poi.ss.formula.ptg.Area3DPtg;
import org.apache.poi.ss.formula.ptg.AreaErrPtg;
import org.apache.poi.ss.formula.ptg.AreaNPtg;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.DeletedArea3DPtg;
import org.apache.poi.ss.formula.ptg.DeletedRef3DPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.Ref3DPtg;
import org.apache.poi.ss.formula.ptg.RefErrorPtg;
import org.apache.poi.ss.formula.ptg.RefNPtg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;

/**
 * Moves the references of formula tokens by a number of rows and columns, in place, as when
 * a formula is copied from one cell to another (the member cells of an XLSX shared formula). A
 * reference moved off the sheet becomes a #REF! token of the same size.
 */
public final class ReferenceShifter {

    /**
     * The zero-based last row and column of a BIFF8 sheet: 65536 rows and 256 columns.
     */
    private static final int LAST_ROW = 0xFFFF;
    private static final int LAST_COLUMN = 0xFF;

    private ReferenceShifter() {
    }

    /**
     * @param tokens the tokens, changed in place
     * @param baseRow the row the tokens were written for; offset tokens (tRefN, tAreaN) are
     *        relative to the cell they stand in and are not moved
     * @param baseCol the column the tokens were written for
     * @param dCol the columns to move by
     * @param dRow the rows to move by
     * @param absoluteToo true to move absolute rows and columns as well (cells moved, not copied)
     */
    public static void shift(Workbook book, byte[] tokens, int baseRow, int baseCol, int dCol,
            int dRow, boolean absoluteToo) {
        try {
            // If the tokens cannot be parsed, the catch below only logs, and the tokens stay
            // unchanged.
            Ptg[] ptgs = PtgTypes.toPtgs(tokens);
            for (int i = 0; i < ptgs.length; i++) {
                // Offset tokens are relative to the cell holding them, so copying the formula
                // leaves them as they are.
                if (!(ptgs[i] instanceof RefNPtg || ptgs[i] instanceof AreaNPtg)) {
                    ptgs[i] = shift(ptgs[i], dRow, dCol, absoluteToo);
                }
            }
            byte[] shifted = PtgTypes.toBytes(ptgs);
            // Each replacement token has the size of the token it replaces, so the encoding keeps
            // its length. It is written back over the caller's array.
            System.arraycopy(shifted, 0, tokens, 0, Math.min(shifted.length, tokens.length));
        } catch (FormulaException e) {
            DebugLog.debug(DebugCategory.CALC, e.getMessage());
        }
    }

    /**
     * Returns the given token when nothing moves, otherwise a changed copy or an error token. The
     * given token itself is never changed.
     */
    private static Ptg shift(Ptg ptg, int dRow, int dCol, boolean absoluteToo) {
        if (ptg instanceof RefPtgBase) {
            RefPtgBase r = ((RefPtgBase) ptg);
            // Absolute rows and columns move only when absoluteToo is set.
            int row = move(r.getRow(), r.isRowRelative() || absoluteToo, dRow, LAST_ROW);
            int col = move(r.getColumn(), r.isColRelative() || absoluteToo, dCol, LAST_COLUMN);
            // If any part leaves the sheet, the whole reference becomes #REF!. A 3D reference
            // keeps its extern sheet index.
            if (row < 0 || col < 0) {
                return error(ptg, ptg instanceof Ref3DPtg
                        ? new DeletedRef3DPtg(((Ref3DPtg) ptg).getExternSheetIndex())
                        : new RefErrorPtg());
            }
            // The setters act on a copy, so the parsed token stays untouched.
            r = (RefPtgBase) r.copy();
            r.setRow(row);
            r.setColumn(col);
            return r;
        }
        if (ptg instanceof AreaPtgBase) {
            AreaPtgBase a = (AreaPtgBase) ptg;
            int r1 = move(a.getFirstRow(), a.isFirstRowRelative() || absoluteToo, dRow, LAST_ROW);
            int r2 = move(a.getLastRow(), a.isLastRowRelative() || absoluteToo, dRow, LAST_ROW);
            int c1 = move(a.getFirstColumn(), a.isFirstColRelative() || absoluteToo, dCol, LAST_COLUMN);
            int c2 = move(a.getLastColumn(), a.isLastColRelative() || absoluteToo, dCol, LAST_COLUMN);
            // The area is not clipped: one corner off the sheet makes the whole area #REF!.
            if (r1 < 0 || r2 < 0 || c1 < 0 || c2 < 0) {
                return error(ptg, ptg instanceof Area3DPtg
                        ? new DeletedArea3DPtg(((Area3DPtg) ptg).getExternSheetIndex())
                        : new AreaErrPtg());
            }
            a = (AreaPtgBase) a.copy();
            a.setFirstRow(r1);
            a.setLastRow(r2);
            a.setFirstColumn(c1);
            a.setLastColumn(c2);
            return a;
        }
        return ptg;
    }

    /** The moved index, or -1 when it leaves the sheet. */
    private static int move(int index, boolean moves, int delta, int last) {
        if (!moves) {
            return index;
        }
        int moved = index + delta;
        // Row 3 moved by -5 gives -2, so -1. Column 250 moved by +10 gives 260, past 255, so -1.
        return moved < 0 || moved > last ? -1 : moved;
    }

    private static Ptg error(Ptg original, Ptg error) {
        // The error token keeps the operand class (reference, value or array) of the token it
        // replaces.
        error.setClass(original.getPtgClass());
        return error;
    }
}
