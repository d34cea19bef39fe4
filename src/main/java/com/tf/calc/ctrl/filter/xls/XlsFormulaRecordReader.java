package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.formula.FormulaTokenReader;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.Workbook;

public class XlsFormulaRecordReader extends FormulaTokenReader {
    private short externSheetIndex;

    public XlsFormulaRecordReader(boolean relative, Workbook book) {
        super(relative, book);
    }

    protected void readArea3D() throws Exception {
        int index = readUShort();
        Xti ref = getWorkbook().getExternSheetTable().get(index);
        int first = ref.getFirstSheet();
        int last = ref.getLastSheet();
        int indexA = readIndex();
        int indexB = readIndex();
        int indexC = readIndex();
        int indexD = readIndex();

        boolean flagA = isRelative(indexA);
        boolean flagB = isRelative(indexC);
        boolean flagC = isRelative(indexB);
        boolean flagD = isRelative(indexD);

        if (isExtended()) {
            writeShort((short) -1);
            position += 8;
            writeShort((short) first);
            writeShort((short) last);
        } else {
            writeShort((short) first);
            writeShort((short) last);
        }

        writeArea(indexA, indexB, flagA, flagC, indexC, indexD, flagB, flagD);
    }

    protected void readArea2D() throws Exception {
        int index = readUShort();
        ExternalBook table = (ExternalBook) getWorkbook().getExternalBooks().getBook(externSheetIndex);
        Xti ref = workbook.getExternSheetTable().get(index);
        int first = ref.getFirstSheet();
        int last = ref.getLastSheet();
        int indexA = readIndex();
        int indexB = readIndex();

        boolean flagA = isRelative(indexA);
        boolean flagB = isRelative(indexB);

        if (isExtended()) {
            position += 8;
            writeShort((short) first);
            writeShort((short) last);
        } else {
            writeShort((short) first);
            writeShort((short) last);
        }

        writeCellRef(indexA, indexB, flagA, flagB);
    }

    public void setExternSheetIndex(int index) {
        this.externSheetIndex = (short) index;
    }
}
