package com.tf.calc.ctrl.filter.xml;

/**
 * formula cell whose formula and value are applied after parsing.
 */
class PendingCell {
    
    int sheetIndex = 0;
    int rowIndex = 0;
    int colIndex = 0;
    
    byte cellType;
    
    String formula;
    
    String stringValue;
    /**
     * Holds either an encoded numeric value or, when stringValue is non-null, a string value;
     * applyFormulas picks the overload by stringValue.
     */
    long numericValue;
    /** The ss:ArrayRange of an array formula's first cell (R1C1, relative to it), or null. */
    String arrayRange;
    
    PendingCell(int sheetIdx, int rowIdx, int colIdx, String pendingFormula){
        this.sheetIndex = sheetIdx;
        this.rowIndex = rowIdx;
        this.colIndex = colIdx;
        this.formula = pendingFormula;
    }
}
