package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.doc.util.Cell;

import java.util.TreeMap;

/**
 * A sheet of a workbook: its rows of cells, its name and its selection. Rows and columns are
 * 0-based.
 */
public abstract class CalcDocument implements Sheet {

    private final Workbook workbook;
    private final int sheetIndex;
    private String name;
    private final TreeMap<Integer, Row> rows = new TreeMap<>();
    private RangeList selection = new RangeList(new CellRange(0, 0, 0, 0));

    protected CalcDocument(Workbook workbook, int sheetIndex) {
        this.workbook = workbook;
        this.sheetIndex = sheetIndex;
        this.name = "Sheet" + (sheetIndex + 1);
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RangeList getSelection() {
        return selection;
    }

    public void setSelection(RangeList selection) {
        this.selection = selection;
    }

    // ---------------------------------------------------------------- rows and extent

    public Row getRow(int row) {
        return rows.get(row);
    }

    private Row getOrCreateRow(int row) {
        return rows.computeIfAbsent(row, r -> new Row());
    }

    /** The first row that holds a cell; 0 for an empty sheet. */
    public int getFirstRow() {
        for (java.util.Map.Entry<Integer, Row> e : rows.entrySet()) {
            if (e.getValue().getCellCount() > 0) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** The last row that holds a cell; -1 for an empty sheet. */
    public int getLastRow() {
        for (java.util.Map.Entry<Integer, Row> e : rows.descendingMap().entrySet()) {
            if (e.getValue().getCellCount() > 0) {
                return e.getKey();
            }
        }
        return -1;
    }

    public int getFirstColumn() {
        return getFirstColumnInRows(0, Integer.MAX_VALUE);
    }

    public int getLastColumn() {
        return getLastColumnInRows(0, Integer.MAX_VALUE);
    }

    /** The first column that holds a cell in the rows, inclusive; 0 if none does. */
    public int getFirstColumnInRows(int firstRow, int lastRow) {
        int first = Integer.MAX_VALUE;
        for (Row r : rows.subMap(firstRow, true, lastRow, true).values()) {
            if (r.getCellCount() > 0) {
                first = Math.min(first, r.getFirstColumn());
            }
        }
        return first == Integer.MAX_VALUE ? 0 : first;
    }

    /** The last column that holds a cell in the rows, inclusive; -1 if none does. */
    public int getLastColumnInRows(int firstRow, int lastRow) {
        int last = -1;
        for (Row r : rows.subMap(firstRow, true, lastRow, true).values()) {
            last = Math.max(last, r.getLastColumn());
        }
        return last;
    }

    // ---------------------------------------------------------------- cells

    /** The cell at the place, or null. */
    public Cell getCell(int row, int col) {
        Row r = rows.get(row);
        return r == null ? null : r.getCell(col);
    }

    /** Puts the cell at the place, replacing the one there. */
    public void setCell(int row, int col, Cell cell) {
        getOrCreateRow(row).setCell(col, cell);
    }

    public void setNumberCell(int row, int col, double value, int styleIndex) {
        setCell(row, col, Cell.number(value, styleIndex));
    }

    /** A string cell holding an index of the workbook's shared-string table. */
    public void setStringCell(int row, int col, int stringIndex, int styleIndex) {
        setCell(row, col, Cell.string(stringIndex, styleIndex));
    }

    public void setBooleanCell(int row, int col, boolean value, int styleIndex) {
        Cell c = new Cell(styleIndex);
        c.setBoolean(value);
        setCell(row, col, c);
    }

    public void setErrorCell(int row, int col, byte errorCode, int styleIndex) {
        Cell c = new Cell(styleIndex);
        c.setError(errorCode);
        setCell(row, col, c);
    }

    public void setBlankCell(int row, int col, int styleIndex) {
        setCell(row, col, new Cell(styleIndex));
    }

    /**
     * The text the cell shows: a number in its number format, a string, TRUE or FALSE, an
     * error; for a formula, its cached result. Null for an empty place or a blank cell.
     */
    public char[] getCellChars(int row, int col) {
        Cell cell = getCell(row, col);
        if (cell == null) {
            return null;
        }
        String text;
        switch (cell.getType()) {
            case Cell.TYPE_NUMBER:
                text = NumberFormat.formatGeneral(cell.getNumericValue(), true);
                break;
            case Cell.TYPE_STRING:
                text = workbook.getString(cell.getStringIndex());
                break;
            case Cell.TYPE_BOOLEAN:
                text = cell.getBooleanValue() ? "TRUE" : "FALSE";
                break;
            case Cell.TYPE_ERROR:
                text = ErrorCodes.toText(cell.getErrorCode());
                break;
            default:
                text = null;
        }
        return text == null ? null : text.toCharArray();
    }
}
