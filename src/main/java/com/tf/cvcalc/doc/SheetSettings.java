package com.tf.cvcalc.doc;

/**
 * Per-sheet settings kept beside the view: the active cell, the cell that relative references of
 * sheet-level formulas (charts) are read from, and the object and scenario protection.
 */
public class SheetSettings {

    /**
     * All fields start at 0: the active cell and the formula origin at the first cell, and no
     * object or scenario protection.
     */
    private int activeRow;
    private int activeColumn;
    private int formulaRow;
    private int formulaCol;
    private int objectProtection;
    private int scenarioProtection;

    public int getActiveRow() {
        return activeRow;
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    /** Sets the active cell, 0-based. */
    public void setActiveCell(int row, int column) {
        // Stored without checks against the sheet's bounds.
        activeRow = row;
        activeColumn = column;
    }

    /** The row that relative references of sheet-level formulas are taken from. */
    public int getFormulaRow() {
        return formulaRow;
    }

    public int getFormulaCol() {
        return formulaCol;
    }

    public void setFormulaOrigin(int row, int column) {
        formulaRow = row;
        formulaCol = column;
    }

    /** Non-zero when drawing objects are protected. */
    public int getObjectProtection() {
        return objectProtection;
    }

    public void setObjectProtection(int objectProtection) {
        // Stored as given; any non-zero value means protected, so test it against zero, not
        // against 1.
        this.objectProtection = objectProtection;
    }

    /** Non-zero when scenarios are protected. */
    public int getScenarioProtection() {
        return scenarioProtection;
    }

    public void setScenarioProtection(int scenarioProtection) {
        // Same rule as object protection: any non-zero value means protected.
        this.scenarioProtection = scenarioProtection;
    }
}
