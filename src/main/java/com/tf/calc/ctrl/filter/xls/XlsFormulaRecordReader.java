package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.formula.FormulaTokenReader;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.ExternalBook;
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

    public void setExternSheetIndex(int index) {
        this.externSheetIndex = (short) index;
    }
}
