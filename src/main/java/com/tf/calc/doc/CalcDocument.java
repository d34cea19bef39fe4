package com.tf.calc.doc;

import com.tf.cvcalc.doc.Workbook;

/**
 * The workbook of the spreadsheet program, whose sheets are {@link CalcSheet}s.
 */
public class CalcDocument extends Workbook {

    private boolean xlsxMode;

    public CalcDocument() {
    }

    protected com.tf.cvcalc.doc.CalcDocument newSheet(int index) {
        return new CalcSheet(this, index);
    }

    /** Marks a workbook loaded from or meant for an XLSX file. */
    public void setXlsxMode(boolean xlsxMode) {
        this.xlsxMode = xlsxMode;
    }

    public boolean isXlsxMode() {
        return xlsxMode;
    }
}
