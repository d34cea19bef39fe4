package com.tf.calc.doc;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.Workbook;

import java.util.regex.Pattern;

/**
 * A sheet of the spreadsheet program.
 */
public class CalcSheet extends CalcDocument {

    /**
     * A decimal number with optional sign, fraction and exponent: "12", "-3.", ".5" and "1e6"
     * match, while "1,000" and "0x1F" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    private final com.tf.calc.doc.pivot.PivotTableList pivotTables = new com.tf.calc.doc.pivot.PivotTableList();

    public CalcSheet(Workbook workbook, int sheetIndex) {
        super(workbook, sheetIndex);
    }

    private final java.util.List<com.tf.cvcalc.doc.DataTable> dataTables = new java.util.ArrayList<>();
    private final java.util.List<com.tf.cvcalc.doc.ConditionalFormat> conditionalFormats = new java.util.ArrayList<>();

    /** The what-if data tables of the sheet, in file order. */
    public java.util.List<com.tf.cvcalc.doc.DataTable> getDataTables() {
        return dataTables;
    }

    /** The conditional formats of the sheet, in file order. */
    public java.util.List<com.tf.cvcalc.doc.ConditionalFormat> getConditionalFormats() {
        return conditionalFormats;
    }

    /** The last row index of the workbook's file format: XLSX or BIFF8. */
    public int getMaxRow() {
        // XLSX has 1048576 rows, so the last index is 1048575.
        return isXlsx() ? 1048575 : super.getMaxRow();
    }

    /** The last column index of the workbook's file format: XLSX or BIFF8. */
    public int getMaxColumn() {
        // XLSX has 16384 columns, so the last index is 16383.
        return isXlsx() ? 16383 : super.getMaxColumn();
    }

    private boolean isXlsx() {
        // A sheet of any other workbook type falls back to the base limits.
        return getWorkbook() instanceof com.tf.calc.doc.CalcDocument
                && ((com.tf.calc.doc.CalcDocument) getWorkbook()).isXlsxMode();
    }

    /** The pivot tables on the sheet, in file order. */
    public com.tf.calc.doc.pivot.PivotTableList getPivotTables() {
        return pivotTables;
    }

    /**
     * Stores text as typed into a cell: text that reads as a number becomes a number, other
     * text a string; empty text clears the cell.
     * @param selection the selection the text was typed in; the cell is given by col and row
     * @param asText true to keep the text a string even if it reads as a number
     * @param format unused
     */
    public void setCellText(RangeList selection, int col, int row, String text, boolean asText,
            Object format) {
        // Null or empty text removes the whole cell, style included; a missing row leaves nothing
        // to remove.
        if (text == null || text.isEmpty()) {
            Row r = getRow(row);
            if (r != null) {
                r.removeCell(col);
            }
            return;
        }
        // A replaced value keeps the cell's style; a new cell gets style 0.
        int style = getCell(row, col) == null ? 0 : getCell(row, col).getStyleIndex();
        String trimmed = text.trim();
        // Only the trimmed text is tested and parsed, but a string keeps the untrimmed text: " 12
        // " becomes 12.0, " a " keeps its spaces, and "   " is stored as a string.
        if (!asText && NUMBER.matcher(trimmed).matches()) {
            setNumberCell(row, col, Double.parseDouble(trimmed), style);
        } else {
            setStringCell(row, col, getWorkbook().addSharedString(text), style);
        }
    }
}
