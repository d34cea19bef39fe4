/*
 * Chooses the builder for a parse: in workbook mode a WorkbookBuilder, which queues formulas and
 * names until parsing ends, and otherwise a SheetBuilder created with loadLayoutGuideOnly set to
 * true.
 */
package com.tf.calc.ctrl.filter.xml;

import com.tf.cvcalc.ctrl.filter.xml.BookBuilder;
import com.tf.cvcalc.ctrl.filter.xml.BookBuilderSwitch;
import com.tf.cvcalc.doc.Workbook;

public class WorkbookBuilderSwitch extends BookBuilderSwitch {

    /**
     * @param docbook
     */
    public WorkbookBuilderSwitch(Workbook docbook) {
        super(docbook);
    }

    /**
     * {@inheritDoc}
     */
    protected BookBuilder selectBuilder(boolean workBookMode, Workbook docbook) {
        
        if(workBookMode){
            // Workbook
            return new WorkbookBuilder(docbook);
        } else {
            return new SheetBuilder(docbook, true);
        }
        
    }
    
    
    

}
