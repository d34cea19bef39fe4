package com.tf.calc.doc;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.SheetObjectContext;
import com.tf.cvcalc.doc.SheetObjects;

/**
 * The drawing objects of a sheet of the spreadsheet program.
 */
public class CalcSheetObjects extends SheetObjects {

    /**
     * Passes both arguments to SheetObjects unchanged; the class adds no state.
     */
    public CalcSheetObjects(CalcDocument sheet, SheetObjectContext context) {
        super(sheet, context);
    }
}
