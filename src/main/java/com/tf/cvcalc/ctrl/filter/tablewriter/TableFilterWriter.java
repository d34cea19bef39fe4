package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.cvcalc.ctrl.formula.FormulaTokenConverter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;

import java.io.UnsupportedEncodingException;

/**
 * Copies a table of cached cell values from the input stream into BIFF-style output: a header with
 * the last row and column index, then each cell's type byte and payload.
 */
public class TableFilterWriter extends FormulaTokenConverter {

    public TableFilterWriter(Workbook book, boolean withUndo) {
        super(book, withUndo);
    }

    @Override
    public int getColumnLimit() {
        return getEnd();
    }

    /**
     * Reads a 4-byte length and then that many characters, writing them as a BIFF8 string: a
     * 2-byte character count, option byte 1, then UTF-16LE bytes with no byte-order mark. A
     * negative length or one past the remaining input writes just a zero count and reads nothing more.
     */
    protected final void writeUnicodeString(int uniqueFlag) {
        int length = readInt();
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
            if (!this.isZeroIndexed()) {
                rowCount++;
                columnCount++;
            }
            if (rowCount <= 0 || columnCount <= 0) {
                return false;
            }
            // The product is taken as long so that large counts cannot overflow int and slip past
            // the bound against the remaining input.
            if ((long)rowCount * columnCount > end - position) {
                return false;
            }
            row = rowCount - 1;
            col = columnCount - 1;
            // The row index is cut to one byte and the column index to two, so a table with more
            // than 256 rows wraps in the header.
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
                    // Any other type writes nothing and consumes no payload, so the following cell
                    // is read from the bytes right after the type.
                    if (cellType != 2) continue;
                    write((byte)cellType);
                    writeUnicodeString(1);
                }
            }
        }
        return true;
    }
}
