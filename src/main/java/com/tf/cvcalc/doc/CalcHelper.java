package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.doc.util.Cell;

import java.time.LocalDateTime;

/**
 * Stores the typed cell values of a loaded file into the sheets of a workbook, keeping each
 * cell's format. The types are those of SpreadsheetML Data elements: 1 Number, 2 DateTime,
 * 3 Boolean, 5 Error, anything else String.
 */
public class CalcHelper {

    private final CalcBook book;

    public CalcHelper(CalcBook book) {
        this.book = book;
    }

    /**
     * Puts the value given as text into the cell; empty string text leaves the cell blank.
     * @throws NumberFormatException or {@link java.time.format.DateTimeParseException} for text
     *         that is no value of the type
     */
    public void setValue(int sheetIndex, int row, int col, byte type, String text) {
        CalcDocument sheet = book.getSheet(sheetIndex);
        Cell cell = sheet.getCell(row, col);
        // A cell that already exists keeps its format; a new cell gets style 0.
        int style = cell == null ? 0 : cell.getStyleIndex();
        switch (type) {
            case 1:
                sheet.setNumberCell(row, col, Double.parseDouble(text.trim()), style);
                break;
            case 2:
                // The workbook's date system sets the day the serial numbers count from, so the
                // same text can give different serials in two workbooks.
                sheet.setNumberCell(row, col, toSerial(sheet.getWorkbook().getOptions().getDateSystem(), text), style);
                break;
            case 3:
                // Only "1" is true; any other text, "true" included, stores false.
                sheet.setBooleanCell(row, col, text.trim().equals("1"), style);
                break;
            case 5:
                sheet.setErrorCell(row, col, ErrorCodes.fromName(text.trim()), style);
                break;
            default:
                // Empty text writes nothing, so the cell keeps whatever it held.
                if (!text.isEmpty()) {
                    sheet.setStringCell(row, col, sheet.getWorkbook().addSharedString(text), style);
                }
        }
    }

    /** The serial number of a date and time written as yyyy-MM-ddTHH:mm:ss.SSS. */
    private static double toSerial(int dateSystem, String text) {
        LocalDateTime t = LocalDateTime.parse(text.trim());
        // Nanoseconds are cut to whole milliseconds: .999999 seconds gives 999 ms.
        return DateUtil.toSerial(dateSystem, t.getYear(), t.getMonthValue(), t.getDayOfMonth())
                + DateUtil.toTimeSerial(t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 1000000);
    }
}
