package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.formula.FormulaContext;

/**
 * The place of the formulas of an XLSX package while it is read: A1 text with English function
 * names, in the sheet being read (names local to it are found first), or in the workbook
 * before any sheet is.
 */
public class XlsxFormulaContext extends FormulaContext {

    /**
     * -1 until setSheetIndex is called, so formulas parsed before any sheet, such as workbook
     * names, have no sheet as their place.
     */
    private int sheetIndex = -1;

    public XlsxFormulaContext(Workbook workbook) {
        super(workbook);
    }

    @Override
    public int getSheetIndex() {
        return sheetIndex;
    }

    /** Makes the sheet the place of the formulas parsed from now on. */
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }
}
