/*
 * Combines record, filter-source and input access into one stream type that record readers
 * consume. It adds the workbook, formula parser, filter settings, end detection and defined-name
 * registration.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.ctrl.filter.RecordInput;
import com.tf.cvcalc.ctrl.formula.FormulaParser;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterSettings;
import com.tf.cvcalc.doc.filter.FilterSource;

import java.util.List;

public interface RecordStream extends RecordSource, FilterSource, RecordInput 
{
    public static final int ZERO = 0, ONE = 1;
    
    Workbook getDocument();
    CalcDocument getRecordContext();
    

    /**
     * RecordDataReaders.readBytes uses this parser on length-prefixed formula bytes.
     */
    public FormulaParser getFormulaParser();
    /**
     * XfRecordParser reads the layout choice and all value conversions from these settings.
     */
    FilterSettings getFilterSettings();


    boolean isAtEnd();

    void addDefinedName(String name, byte[] formula, int sheetIndex, int flags, boolean global);
}
