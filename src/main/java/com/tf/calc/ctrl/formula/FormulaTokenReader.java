package com.tf.calc.ctrl.formula;

import com.tf.cvcalc.ctrl.formula.FormulaParser;
import com.tf.cvcalc.doc.Workbook;

/**
 * The formula token reader of the XLS loader: the BIFF token reading of {@link FormulaParser},
 * where the operands of BIFF8 3D references go through the hooks {@link #readArea2D()} (tRef3d)
 * and {@link #readArea3D()} (tArea3d). The hooks read the operand and write it themselves in the
 * model's BIFF8 form; before each, {@link #setExternSheetIndex} tells them the external book of
 * an external name's formula (or -1).
 */
public abstract class FormulaTokenReader extends FormulaParser {

    private final boolean extended;

    /** @param extended true for the BIFF5 token layout, whose 3D operands are extended ones */
    public FormulaTokenReader(boolean extended, Workbook book) {
        // The parent takes the workbook first, then the layout flag.
        super(book, extended);
        this.extended = extended;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    protected void convertReference(int base) {
        // Only tRef3d (0x3A) and tArea3d (0x3B) in the BIFF8 layout go to the hooks. All other
        // tokens, and every token of the extended layout, go to the parent.
        if (base != 0x3A && base != 0x3B || isExtended()) {
            super.convertReference(base);
            return;
        }
        // The book index is set before each hook, so the hook sees the current value of bookIndex.
        setExternSheetIndex(bookIndex);
        try {
            if (base == 0x3A) {
                readArea2D();
            } else {
                readArea3D();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad 3D reference token", e);
        }
    }

    /** Sets the external book whose sheets the 3D operands of the formula point into, or -1. */
    public abstract void setExternSheetIndex(int index);

    /** Reads the operand of a tRef3d token and writes it. */
    protected abstract void readArea2D() throws Exception;

    /** Reads the operand of a tArea3d token and writes it. */
    protected abstract void readArea3D() throws Exception;

    /** Whether the tokens have the BIFF5 layout, with extended 3D operands. */
    protected boolean isExtended() {
        return extended;
    }

    protected int readUShort() {
        return readWord();
    }

    /** A row, or a BIFF8 column word with its relative bits. */
    protected int readIndex() {
        return readWord();
    }

    /** Whether the column-relative bit of a BIFF8 column word is set. */
    protected boolean isRelative(int columnWord) {
        // Bit 14 of the column word.
        return (columnWord & 0x4000) != 0;
    }

    /** Whether the row-relative bit of a BIFF8 column word is set. */
    protected boolean isRowRelative(int columnWord) {
        // Bit 15 of the column word.
        return (columnWord & 0x8000) != 0;
    }

    protected void writeShort(short value) {
        write(value);
    }

    /** Writes a BIFF8 cell operand: the row, then the column with the relative bits. */
    protected void writeCellRef(int row, int column, boolean rowRelative, boolean columnRelative) {
        // The row is written as its low 16 bits.
        write((short) row);
        write(columnWord(column, rowRelative, columnRelative));
    }

    /** Writes a BIFF8 area operand: both rows, then both columns with their relative bits. */
    protected void writeArea(int firstRow, int lastRow, boolean firstRowRelative,
            boolean lastRowRelative, int firstColumn, int lastColumn, boolean firstColumnRelative,
            boolean lastColumnRelative) {
        write((short) firstRow);
        write((short) lastRow);
        write(columnWord(firstColumn, firstRowRelative, firstColumnRelative));
        write(columnWord(lastColumn, lastRowRelative, lastColumnRelative));
    }

    private static short columnWord(int column, boolean rowRelative, boolean columnRelative) {
        // Only the low 8 bits of the column are kept, so column 256 becomes 0. Column 3 with both
        // bits set gives 0xC003.
        return (short) ((column & 0xFF) | (rowRelative ? 0x8000 : 0) | (columnRelative ? 0x4000 : 0));
    }
}
