package com.tf.calc.doc;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellRecord;

/**
 * The cell record of a sheet of the spreadsheet program, made for the index the loader gives.
 */
public class CalcCellRecord implements CellRecord {

    private final CalcDocument sheet;
    private final int index;

    /**
     * Holds only the sheet and the index, and reads nothing from the sheet.
     */
    public CalcCellRecord(CalcDocument sheet, int index) {
        this.sheet = sheet;
        this.index = index;
    }
}
