/*
 * Re-encodes a serialized table from the converter's input into a compact output form. writeTable
 * reads row and column counts, skips two bytes and checks them against the remaining input. It
 * then writes the last row index as a byte and the last column index as a short. Each cell becomes
 * a type byte plus eight raw bytes, or a string from writeUnicodeString.
 */
package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.cvcalc.ctrl.formula.FormulaTokenConverter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Frame;
import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;

import java.io.UnsupportedEncodingException;

public class FormulaTableFilterWriter extends FormulaTokenConverter {

    public FormulaTableFilterWriter(Frame frame) {
        super(frame, false);
    }

    public FormulaTableFilterWriter(Workbook book) {
        super(book, false);
    }

    @Override
    public int getColumnLimit() {
        return getEnd();
    }

    protected final void writeUnicodeString(int uniqueFlag) {
        int length = readInt();
        // Each character takes two input bytes, so with 10 bytes left a length of at most 5 is
        // accepted.
        if (length < 0 || length > (end - position) / 2) {
            write((short)0);
            return;
        }
        String str = readString(length);
        try {
            byte[] strBytes = str.getBytes("UnicodeLittleUnmarked");
            write((short)length);
            write((byte)1);
            write(strBytes);
        }
        catch (UnsupportedEncodingException e) {
            DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
        }
    }

    protected boolean writeTable() {
        if (position < end) {
            int row, col;
            int rowCount = this.readInt();
            int columnCount = this.readInt();
            this.skipBytes(2);
            // Counts stored as last indices are made into sizes, so stored 2 and 3 become 3 rows
            // by 4 columns.
            if (!this.isZeroIndexed()) {
                rowCount++;
                columnCount++;
            }
            if (rowCount <= 0 || columnCount <= 0) {
                return false;
            }
            // Each cell needs at least its type byte, so 3 by 4 cells with 10 bytes left is
            // rejected; the long product cannot overflow.
            if ((long)rowCount * columnCount > end - position) {
                return false;
            }
            row = rowCount - 1;
            col = columnCount - 1;
            write((byte)row);
            write((short)col);
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    int cellType = readCellType();
                    // Types 0, 1, 4 and 16 are followed by 8 bytes; type 2 by a string
                    if (cellType == 0 || cellType == 1 || cellType == 4 || cellType == 0x10) {
                        write((byte)cellType);
                        copyBytes(8);
                        continue;
                    }
                    // Any other type writes nothing and moves on to the next cell.
                    if (cellType != 2) continue;
                    write((byte)cellType);
                    writeUnicodeString(1);
                }
            }
        }
        // Also returns true when no input is left.
        return true;
    }
}
