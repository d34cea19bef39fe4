package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.formula.FormulaTokenReader;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.Workbook;

/**
 * The formula token reader of the XLS loader; its 3D references keep the extern sheet index,
 * as the model's tokens hold them.
 */
public class XlsFormulaRecordReader extends FormulaTokenReader {
    private short externSheetIndex;

    public XlsFormulaRecordReader(boolean relative, Workbook book) {
        super(relative, book);
    }

    /**
     * The read order follows the operand layout. The relative flags come from the third and fourth
     * indexes only.
     */
    protected void readArea3D() throws Exception {
        int index = toExternSheetIndex(readUShort());
        Xti ref = getWorkbook().getExternSheetTable().get(index);
        int first = ref.getFirstSheet();
        int last = ref.getLastSheet();
        int indexA = readIndex();
        int indexB = readIndex();
        int indexC = readIndex();
        int indexD = readIndex();

        boolean flagA = isRowRelative(indexC);
        boolean flagB = isRelative(indexC);
        boolean flagC = isRowRelative(indexD);
        boolean flagD = isRelative(indexD);

        // In extended form the operand gets a -1 marker, 8 bytes of the output it skips without
        // writing, then the first and last sheet. Otherwise it gets the table index alone.
        if (isExtended()) {
            writeShort((short) -1);
            position += 8;
            writeShort((short) first);
            writeShort((short) last);
        } else {
            writeShort((short) index);
        }

        writeArea(indexA, indexB, flagA, flagC, indexC, indexD, flagB, flagD);
    }

    protected void readArea2D() throws Exception {
        int index = toExternSheetIndex(readUShort());
        Xti ref = workbook.getExternSheetTable().get(index);
        int first = ref.getFirstSheet();
        int last = ref.getLastSheet();
        int indexA = readIndex();
        int indexB = readIndex();

        boolean flagA = isRowRelative(indexB);
        boolean flagB = isRelative(indexB);

        if (isExtended()) {
            writeShort((short) -1);
            position += 8;
            writeShort((short) first);
            writeShort((short) last);
        } else {
            writeShort((short) index);
        }

        writeCellRef(indexA, indexB, flagA, flagB);
    }

    public void setExternSheetIndex(int index) {
        // The value is cut to a short, so anything above 32767 turns negative and restores the
        // plain passthrough.
        this.externSheetIndex = (short) index;
    }

    /**
     * The extern sheet index of a 3D operand's sheet field: in the formula of an external book's
     * name (see {@link #setExternSheetIndex}) the field is a sheet of that book.
     */
    private int toExternSheetIndex(int index) {
        return externSheetIndex < 0 ? index
                : getWorkbook().getExternSheetTable().add(externSheetIndex, index, index);
    }
}
