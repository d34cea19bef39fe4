package com.tf.calc.ctrl.filter.xml;

import com.tf.cvcalc.ctrl.filter.xml.BaseFilterBuilder;
import com.tf.cvcalc.ctrl.filter.xml.BookBuilderSwitch;
import com.tf.cvcalc.doc.Workbook;

/**
 * Filter builder whose switch produces the calc-specific workbook or sheet builders.
 */
public class WorkbookFilterBuilder extends BaseFilterBuilder {
    /**
     * @param docbook
     */
    public WorkbookFilterBuilder(Workbook docbook) {
        super(docbook);
    }

    /**
     * Called by the base class to obtain the builder switch.
     */
    protected BookBuilderSwitch createBuilderSwitch(Workbook docbook) {
        return new WorkbookBuilderSwitch(docbook);
    }

}
