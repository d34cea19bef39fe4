/*
 * Book builder whose sheets are CalcSheet objects; WorkbookBuilderSwitch creates it, with
 * loadLayoutGuideOnly set to true, when the input is not in workbook mode.
 */
package com.tf.calc.ctrl.filter.xml;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.ctrl.filter.xml.BookBuilder;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Sheet;

public class SheetBuilder extends BookBuilder {
    
    SheetBuilder(Workbook docbook, boolean loadLayoutGuideOnly) {
        super(docbook, loadLayoutGuideOnly);
    }
    
    protected Sheet createSheet(int sheetIndex) {
        return new CalcSheet(book, sheetIndex);
    }
}
