package com.tf.calc.ctrl.pivot;

import com.tf.calc.doc.pivot.PivotTable;
import com.tf.cvcalc.doc.CellRange;

/**
 * The areas a pivot table takes on its sheet, in the classic layout: the data field caption and
 * the column field buttons in the first row, one row of column items per column field, then one
 * row per row line; one column per row field, then one column per column line. Page fields stand
 * in one column above the table.
 */
public class PivotViewSettings {

    private final CellRange body;
    private final CellRange data;
    private final CellRange columnHeader;
    private final CellRange rowHeader;
    private final int pageFields;

    public PivotViewSettings(PivotTable table) {
        int top = table.getLocation().getFirstRow();
        int left = table.getLocation().getFirstColumn();
        // For example, top 5, left 2, row axis count 2, column axis count 1 give first data row 8
        // and first data column 3.
        int firstDataRow = top + 1 + table.getRowAxis().getCount();
        int firstDataColumn = left + table.getColumnAxis().getCount();
        // Each axis takes at least one row or column even without layout items. With 3 column
        // layout items the data runs from row 8 to 10.
        int lastRow = firstDataRow + Math.max(1, table.getColumnAxis().getLayoutItems().size()) - 1;
        int lastColumn = firstDataColumn + Math.max(1, table.getRowAxis().getLayoutItems().size()) - 1;
        body = new CellRange(top, left, lastRow, lastColumn);
        data = new CellRange(firstDataRow, firstDataColumn, lastRow, lastColumn);
        // The column header runs from the top row to the row before the data, over the data
        // columns.
        columnHeader = new CellRange(top, firstDataColumn, firstDataRow - 1, lastColumn);
        // The row header starts one row above the data and runs to the last row.
        rowHeader = new CellRange(firstDataRow - 1, left, lastRow, firstDataColumn - 1);
        pageFields = table.getPageAxis().getCount();
    }

    /** The whole table, without its page fields (SXVIEW ref). */
    public CellRange getBodyArea() {
        return body;
    }

    /** The data cells (from SXVIEW rwFirstData and colFirstData). */
    public CellRange getTableArea() {
        return data;
    }

    /** The rows above the data that show the column fields and their items. */
    public CellRange getColumnHeaderArea() {
        return columnHeader;
    }

    /**
     * The columns left of the data that show the row items, from the row of the row field
     * buttons; no columns when there are no row fields.
     */
    public CellRange getRowHeaderArea() {
        return rowHeader;
    }

    /** The count of rows of the page field area (SXEX crwPage). */
    public int getPageRowCount() {
        return pageFields;
    }

    /** The count of columns of the page field area (SXEX ccolPage). */
    public int getPageColumnCount() {
        // The page fields take one column when there are any, and none otherwise.
        return pageFields == 0 ? 0 : 1;
    }
}
