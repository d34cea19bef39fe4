package com.tf.calc.doc;

import com.tf.cvcalc.doc.Workbook;

/**
 * The workbook of the spreadsheet program, whose sheets are {@link CalcSheet}s.
 */
public class CalcDocument extends Workbook implements CalcBook {

    private boolean xlsxMode;
    private final CommentManager commentManager = new CommentManager();
    private com.tf.cvcalc.doc.formula.FormulaManager formulaHandler;
    private final com.tf.calc.doc.pivot.PivotCacheList pivotCaches = new com.tf.calc.doc.pivot.PivotCacheList();

    public CalcDocument() {
    }

    /**
     * Every sheet the base workbook creates is a CalcSheet, so each sheet has pivot tables and the
     * XLSX row and column limits.
     */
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

    public com.tf.cvcalc.doc.formula.FormulaManager getFormulaHandler() {
        // Built on first request and kept, so later calls return the same manager.
        if (formulaHandler == null) {
            formulaHandler = new com.tf.cvcalc.doc.formula.FormulaManager(this, getFormulaContext(),
                    true, java.util.Locale.US);
        }
        return formulaHandler;
    }

    public CommentManager getCommentManager() {
        return commentManager;
    }

    /** The pivot caches of the workbook, in file order. */
    public com.tf.calc.doc.pivot.PivotCacheList getPivotCaches() {
        return pivotCaches;
    }
}
