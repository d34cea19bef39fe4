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

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    public CalcSheet(Workbook workbook, int sheetIndex) {
        super(workbook, sheetIndex);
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
        if (text == null || text.isEmpty()) {
            Row r = getRow(row);
            if (r != null) {
                r.removeCell(col);
            }
            return;
        }
        int style = getCell(row, col) == null ? 0 : getCell(row, col).getStyleIndex();
        String trimmed = text.trim();
        if (!asText && NUMBER.matcher(trimmed).matches()) {
            setNumberCell(row, col, Double.parseDouble(trimmed), style);
        } else {
            setStringCell(row, col, getWorkbook().addSharedString(text), style);
        }
    }
}
