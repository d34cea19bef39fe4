package com.tf.cvcalc.doc;

/**
 * A what-if data table (a BIFF TABLE record): the result cells it fills, and the input cells whose
 * values it substitutes: the row input cell for a one-input table across a row, the column input
 * cell for one down a column, both for a two-input table.
 */
public class DataTable {

    /** Mode bit: the table has a row input cell (BIFF fRw). */
    public static final byte ROW_INPUT = 1;
    /** Mode bit: the table has two input cells (BIFF fTbl2). */
    public static final byte TWO_INPUTS = 2;

    private final CellRange range;
    /**
     * A mix of ROW_INPUT and TWO_INPUTS bits.
     */
    private final byte mode;
    private final boolean calculateOnLoad;
    private final boolean alwaysCalculate;
    private final int firstInputRow;
    private final int firstInputColumn;
    private final int secondInputRow;
    private final int secondInputColumn;

    /**
     * @param mode {@link #ROW_INPUT} and {@link #TWO_INPUTS} bits
     * @param firstInputRow the row of the (row) input cell; firstInputColumn its column
     * @param secondInputRow the row of the column input cell of a two-input table
     */
    public DataTable(CellRange range, byte mode, boolean calculateOnLoad, boolean alwaysCalculate,
            int firstInputRow, short firstInputColumn, int secondInputRow, short secondInputColumn) {
        this.range = range;
        this.mode = mode;
        this.calculateOnLoad = calculateOnLoad;
        this.alwaysCalculate = alwaysCalculate;
        this.firstInputRow = firstInputRow;
        // The short column arguments are widened to int here.
        this.firstInputColumn = firstInputColumn;
        this.secondInputRow = secondInputRow;
        this.secondInputColumn = secondInputColumn;
    }
}
