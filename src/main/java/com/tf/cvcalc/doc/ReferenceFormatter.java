package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.formula.FormulaToken;

import org.apache.poi.ss.util.CellReference;

/**
 * Writes the address of a range or a reference operand in A1 ("$A$1:B2") or R1C1
 * ("R1C1:R[1]C[1]") notation, without a sheet part.
 */
public final class ReferenceFormatter {

    private ReferenceFormatter() {
    }

    /**
     * The address of a range, all of it relative (no '$').
     * @param r1c1 true for R1C1 text, relative to the cell at row, col
     * @param wholeLines true to write a range over all rows or columns as columns or rows
     */
    public static String toReferenceString(ReferenceContext context, CellRange range, boolean r1c1,
            int row, int col, boolean wholeLines) {
        // Every part is flagged relative, so A1 text has no '$' and R1C1 text gives offsets from
        // row and col.
        int all = FormulaToken.FIRST_ROW | FormulaToken.FIRST_COLUMN | FormulaToken.LAST_ROW
                | FormulaToken.LAST_COLUMN;
        // A single cell is written as one cell, not as "A1:A1".
        boolean area = range.getFirstRow() != range.getLastRow()
                || range.getFirstColumn() != range.getLastColumn();
        return toReferenceString(context, new FormulaToken(range, all, area), r1c1, row, col,
                wholeLines);
    }

    /** The address of a reference operand, "#REF!" for one to deleted cells. */
    public static String toReferenceString(ReferenceContext context, FormulaToken ref, boolean r1c1,
            int row, int col, boolean wholeLines) {
        CellRange r = ref.getRange();
        if (r == null) {
            return "#REF!";
        }
        boolean fr = ref.isRelative(FormulaToken.FIRST_ROW);
        boolean fc = ref.isRelative(FormulaToken.FIRST_COLUMN);
        if (!ref.isArea()) {
            return cell(r.getFirstRow(), fr, r.getFirstColumn(), fc, r1c1, row, col);
        }
        boolean lr = ref.isRelative(FormulaToken.LAST_ROW);
        boolean lc = ref.isRelative(FormulaToken.LAST_COLUMN);
        // A range over every row is written as columns, e.g. columns 0 to 1 give "A:B". This check
        // comes first, so the whole sheet is written as "A:IV".
        if (wholeLines && r.getFirstRow() == 0 && r.getLastRow() == context.getLastRow()) {
            String a = colText(r.getFirstColumn(), fc, r1c1, col);
            String b = colText(r.getLastColumn(), lc, r1c1, col);
            // R1C1 text writes a single column as one part ("C2"); A1 text always keeps both parts
            // ("B:B").
            return r1c1 && a.equals(b) ? a : a + ":" + b;
        }
        // A range over every column is written as rows, e.g. rows 0 to 1 give "1:2".
        if (wholeLines && r.getFirstColumn() == 0 && r.getLastColumn() == context.getLastColumn()) {
            String a = rowText(r.getFirstRow(), fr, r1c1, row);
            String b = rowText(r.getLastRow(), lr, r1c1, row);
            return r1c1 && a.equals(b) ? a : a + ":" + b;
        }
        return cell(r.getFirstRow(), fr, r.getFirstColumn(), fc, r1c1, row, col) + ":"
                + cell(r.getLastRow(), lr, r.getLastColumn(), lc, r1c1, row, col);
    }

    private static String cell(int r, boolean rowRel, int c, boolean colRel, boolean r1c1,
            int row, int col) {
        return r1c1 ? rowText(r, rowRel, true, row) + colText(c, colRel, true, col)
                : colText(c, colRel, false, col) + rowText(r, rowRel, false, row);
    }

    private static String rowText(int r, boolean rel, boolean r1c1, int row) {
        if (!r1c1) {
            return (rel ? "" : "$") + (r + 1);
        }
        // Absolute rows are 1-based; relative ones are the offset from row, so r 4 at row 2 gives
        // "R[2]". The wrap size is fixed at 65536 whatever the context.
        return rel ? offset("R", r - row, 65536) : "R" + (r + 1);
    }

    private static String colText(int c, boolean rel, boolean r1c1, int col) {
        if (!r1c1) {
            return (rel ? "" : "$") + CellReference.convertNumToColString(c);
        }
        // Columns wrap at a fixed 256 whatever the context.
        return rel ? offset("C", c - col, 256) : "C" + (c + 1);
    }

    /** "R", "R[2]" or "R[-1]"; an offset past half the sheet is taken the other way round. */
    private static String offset(String letter, int d, int size) {
        // Brings d into -size/2 to size/2 - 1. For columns, an offset of 200 is written as
        // "C[-56]"; for rows, -40000 becomes "R[25536]".
        if (d >= size / 2) {
            d -= size;
        } else if (d < -size / 2) {
            d += size;
        }
        return d == 0 ? letter : letter + "[" + d + "]";
    }
}
