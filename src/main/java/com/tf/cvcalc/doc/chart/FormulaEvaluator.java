package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.util.Cell;

import org.apache.poi.util.LittleEndian;
import org.apache.poi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates the formulas of a chart: the references and literal operands of a series or text
 * link, in the model's BIFF8 token form. A reference without a sheet refers to the chart's sheet;
 * the cells of an area are read row by row, and the areas of a union one after the other.
 */
public class FormulaEvaluator {

    /**
     * References without a sheet resolve to this sheet, while 3-D references go through the
     * workbook.
     */
    private final CalcDocument sheet;

    /** @param sheet the sheet that holds the chart */
    public FormulaEvaluator(CalcDocument sheet) {
        this.sheet = sheet;
    }

    /** The workbook the references are read in. */
    public Workbook getWorkbook() {
        return sheet.getWorkbook();
    }

    /**
     * The texts of the cells and literals the formula gives, null for an empty cell.
     * @param localized true to show numbers as the sheet shows them, false with every digit
     */
    public String[] evaluate(byte[] tokens, boolean localized) {
        return evaluate(tokens, localized, getWorkbook());
    }

    /**
     * As {@link #evaluate(byte[], boolean)}, with the texts of string cells taken from the
     * shared strings of the book.
     */
    public String[] evaluate(byte[] tokens, boolean localized, Workbook book) {
        // There is one text per operand, so positions line up with those of evaluateNumbers for
        // the same tokens.
        List<Object> values = values(tokens);
        String[] texts = new String[values.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = toText(values.get(i), localized, book);
        }
        return texts;
    }

    /** The numbers of the cells and literals the formula gives, null for any other value. */
    public Double[] evaluateNumbers(byte[] tokens) {
        List<Object> values = values(tokens);
        Double[] numbers = new Double[values.size()];
        for (int i = 0; i < numbers.length; i++) {
            Object v = values.get(i);
            if (v instanceof Cell) {
                // A cell counts only if it is numeric; text, boolean, error and empty cells give
                // null.
                v = ((Cell) v).isNumeric() ? ((Cell) v).getNumericValue() : null;
            }
            // tInt and tNum literals are already Double values, while strings, booleans and error
            // texts give null.
            numbers[i] = v instanceof Double ? (Double) v : null;
        }
        return numbers;
    }

    private static String toText(Object value, boolean localized, Workbook book) {
        if (value instanceof Cell) {
            Cell cell = (Cell) value;
            switch (cell.getType()) {
                case Cell.TYPE_NUMBER:
                    return NumberFormat.formatGeneral(cell.getNumericValue(), localized);
                case Cell.TYPE_STRING:
                    return cell.getStringValue(book);
                case Cell.TYPE_BOOLEAN:
                    return cell.getBooleanValue() ? "TRUE" : "FALSE";
                case Cell.TYPE_ERROR:
                    return ErrorCodes.toText(cell.getErrorCode());
                default:
                    return null;
            }
        }
        if (value instanceof Double) {
            return NumberFormat.formatGeneral((Double) value, localized);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        // Only a tStr text or an error text is left here; a null operand also reaches this cast
        // and stays null.
        return (String) value;
    }

    /**
     * The operands of the formula in order: the cells of each reference (null for an empty
     * place), and each literal as a String, Double, Boolean or error text. Tokens other than
     * operands, unions and parentheses end the walk.
     */
    private List<Object> values(byte[] t) {
        List<Object> out = new ArrayList<>();
        // The model form: the size of the tokens (u16), then the tokens.
        int i = 2;
        // The size field excludes its own two bytes, so the tokens end at 2 + size.
        int end = 2 + LittleEndian.getUShort(t, 0);
        while (i < end) {
            int ptg = t[i++] & 0xFF;
            // Operand tokens from 0x20 up carry a class in bits 5 and 6, and masking folds all
            // classes to one id. Example: 0x44 and 0x64 both become 0x24 (tRef).
            int id = ptg < 0x20 ? ptg : (ptg & 0x1F) | 0x20;
            switch (id) {
                case 0x10: // tUnion
                case 0x11: // tRange
                case 0x15: // tParen
                    // These tokens join or group operands and add no value of their own, so the
                    // walk goes on.
                    break;
                case 0x17: { // tStr
                    // A tStr holds a character count byte, then an option byte whose bit 0 marks
                    // UTF-16LE, then the characters.
                    int cch = t[i] & 0xFF;
                    boolean wide = (t[i + 1] & 1) != 0;
                    out.add(wide ? StringUtil.getFromUnicodeLE(t, i + 2, cch)
                            : StringUtil.getFromCompressedUnicode(t, i + 2, cch));
                    i += 2 + (wide ? 2 * cch : cch);
                    break;
                }
                case 0x19: // tAttr, with the jump table of a tAttrChoose
                    // A plain tAttr takes 3 bytes. With bit 0x04 (tAttrChoose), a table of count +
                    // 1 offsets follows, so count 2 gives 3 + 2 * 3 = 9 bytes.
                    i += (t[i] & 0x04) != 0 ? 3 + 2 * (LittleEndian.getUShort(t, i + 1) + 1) : 3;
                    break;
                case 0x1C: // tErr
                    out.add(ErrorCodes.toText(t[i++]));
                    break;
                case 0x1D: // tBool
                    out.add(t[i++] != 0);
                    break;
                case 0x1E: // tInt
                    // A tInt is an unsigned 16-bit value from 0 to 65535, kept as a Double like a
                    // tNum.
                    out.add((double) LittleEndian.getUShort(t, i));
                    i += 2;
                    break;
                case 0x1F: // tNum
                    out.add(LittleEndian.getDouble(t, i));
                    i += 8;
                    break;
                case 0x24: // tRef
                    // The row comes first, then the column, 2 bytes each; a single cell is read as
                    // an area of one row and one column.
                    addArea(out, sheet, row(t, i), col(t, i + 2), row(t, i), col(t, i + 2));
                    i += 4;
                    break;
                case 0x25: // tArea
                    // A tArea holds both rows first, then both columns.
                    addArea(out, sheet, row(t, i), col(t, i + 4), row(t, i + 2), col(t, i + 6));
                    i += 8;
                    break;
                case 0x3A: { // tRef3d
                    // The first field is an EXTERNSHEET index, and a sheet outside this book
                    // yields a single #REF! text.
                    CalcDocument s = sheetOf(LittleEndian.getUShort(t, i));
                    addArea(out, s, row(t, i + 2), col(t, i + 4), row(t, i + 2), col(t, i + 4));
                    i += 6;
                    break;
                }
                case 0x3B: { // tArea3d
                    CalcDocument s = sheetOf(LittleEndian.getUShort(t, i));
                    addArea(out, s, row(t, i + 2), col(t, i + 6), row(t, i + 4), col(t, i + 8));
                    i += 10;
                    break;
                }
                case 0x26: // tMemArea, tMemErr, tMemNoMem: the subexpression follows
                case 0x27:
                case 0x28:
                    // Only the header is skipped; the tokens that follow are walked as usual.
                    i += 6;
                    break;
                case 0x29: // tMemFunc
                    i += 2;
                    break;
                case 0x2A: // tRefErr, tAreaErr, tRefErr3d, tAreaErr3d
                case 0x2B:
                case 0x3C:
                case 0x3D:
                    out.add(ErrorCodes.toText(ErrorCodes.REF));
                    // Each error token has the size of the token it replaces: 4, 8, 6 or 10 bytes
                    // after the id.
                    i += id == 0x2A ? 4 : id == 0x2B ? 8 : id == 0x3C ? 6 : 10;
                    break;
                default:
                    // An operator or function ends the walk, and the operands read so far are
                    // returned.
                    return out;
            }
        }
        return out;
    }

    private static int row(byte[] t, int off) {
        return LittleEndian.getUShort(t, off);
    }

    private static int col(byte[] t, int off) {
        // The top two bits of a column field hold the relative flags, and 0x3FFF keeps only the
        // column.
        return LittleEndian.getUShort(t, off) & 0x3FFF;
    }

    /**
     * Adds the cells of the area, row by row; a whole column or row ends after the last row or
     * column that holds a cell.
     */
    private static void addArea(List<Object> out, CalcDocument s, int r1, int c1, int r2, int c2) {
        if (s == null) {
            out.add(ErrorCodes.toText(ErrorCodes.REF));
            return;
        }
        // Whole-column areas stop at the sheet's last used row: rows 0 to 65535 with data down to
        // row 9 read rows 0 to 9. An area starting below the data still reads its first row, so
        // rows 20 to 65535 read row 20 alone.
        int lastRow = Math.min(r2, Math.max(r1, s.getLastRow()));
        int lastCol = Math.min(c2, Math.max(c1, s.getLastColumn()));
        for (int r = r1; r <= lastRow; r++) {
            for (int c = c1; c <= lastCol; c++) {
                out.add(s.getCell(r, c));
            }
        }
    }

    /**
     * The sheet of a 3-D reference, given by its index into the workbook's EXTERNSHEET table;
     * null for a reference to another workbook or to no sheet.
     */
    private CalcDocument sheetOf(int externSheetIndex) {
        Workbook book = getWorkbook();
        Xti xti = book.getExternSheetTable().get(externSheetIndex);
        // Only the first sheet of the Xti is used, so a range of sheets reads that one sheet
        // alone.
        if (xti == null || !xti.isLocal() || xti.getFirstSheet() < 0
                || xti.getFirstSheet() >= book.getSheetCount()) {
            return null;
        }
        return book.getSheet(xti.getFirstSheet());
    }
}
