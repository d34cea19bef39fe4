package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CellEntry;
import com.tf.calc.doc.FormulaCell;
import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.format.FormatException;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.base.util.CellConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlAttributeConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellReference;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.MergeRange;
import com.tf.cvcalc.doc.ReferenceContext;
import com.tf.cvcalc.doc.ReferenceFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Writes cell elements.
 */
public class CellWriter implements XmlConstants, XmlAttributeConstants, CellConstants {

    /**
     * Writes a single cell.
     * 
     * @param w -
     *            a writer
     * @param i -
     *            indent
     * @param doc -
     *            the sheet
     * @param row -
     *            the row of this cell
     * @param column -
     *            the column number in the row of this cell
     * @param useIndex -
     *            whether to use explicit column indicies.
     */
    public static void writeCell(XmlWriter w, String i, CalcDocument doc, int row, int column,
                                 boolean useIndex) {
        // row and column are 1-based here and are converted with "- 1" before calling the
        // document. The comment is already escaped.
        String comment = cellComment(doc, row, column, CellEntry.TEXT);

        // A covered merged cell with no comment becomes a self-closing Cell with attributes only.
        if (comment == null && doc.isMergedCovered(row - 1, column - 1)) {
            w.writeStartTag(i, "Cell", cellAttributes(doc, row, column, useIndex), false, true);
        } else {
            // No newline follows the start tag. The children use an empty indent, so the cell
            // stays on one line up to its end tag.
            w.writeStartTag(i, "Cell", cellAttributes(doc, row, column, useIndex), true, false);
            writeCellValue(w, "", doc, row, column);
            writeCellText(w, "", comment, cellComment(doc, row, column, CellEntry.AUTHOR));
            NamedCellWriter.writeNamedCells(w, "", doc, row - 1, column - 1);

            w.writeEndTag("", "Cell", true);
        }
    }

    private static XmlAttribute[] cellAttributes(CalcDocument doc, int row, int column,
                                                 boolean useIndex) {
        // Only slots 0 to 5 are filled. Null slots are skipped by writeStartTag.
        XmlAttribute[] array = new XmlAttribute[9];

        if (useIndex) {
            // ss:Index is the 1-based column, e.g. column 4 writes ss:Index="4".
            array[0] = new XmlAttribute("ss:Index", String.valueOf(column));
        }

        if (doc.hasFormula(row - 1, column - 1)) {
            FormulaCell part = (FormulaCell) doc.getCell(row - 1, column - 1);
            String formula = com.tf.cvcalc.ctrl.filter.xml.XmlUtils.escape(
                    ((CalcBook) doc.getWorkbook()).getFormulaHandler().getConverter().toText(
                            (byte) 100, part.getFormula(), part.getSheetIndex(), part.getRow(),
                            part.getColumn()));
            array[1] = new XmlAttribute("ss:Formula", formula);
        }

        // An array formula is written once, on its first cell, with its range relative to that
        // cell; the other cells of the range keep only their values.
        ArrayFormula arrayFormula = doc.getArrayFormulas().findArray(row - 1, column - 1);
        if (arrayFormula != null && array[1] != null) {
            if (arrayFormula.getRange().isStartCell(row - 1, column - 1)) {
                array[5] = new XmlAttribute("ss:ArrayRange", ReferenceFormatter.toReferenceString(
                        ReferenceContext.DEFAULT, arrayFormula.getRange(), true, row - 1, column - 1, false));
            } else {
                array[1] = null;
            }
        }

        int mergeIndex = doc.getMergeTable().getMergeIndex(row - 1, column - 1);

        MergeRange merge;

        if (mergeIndex > -1) {
            merge = doc.getMergeTable().getMerge(mergeIndex);

            // Spans are written only on the top-left cell of a merge, as the span minus one. For
            // example, a 3 by 2 merge writes MergeAcross="2" and MergeDown="1".
            if (merge.getFirstRow() == row - 1 && merge.getFirstColumn() == column - 1) {
                if (merge.getColumnSpan() > 1) {
                    int count = merge.getColumnSpan() - 1;
                    array[2] = new XmlAttribute("ss:MergeAcross", String.valueOf(count));
                }

                if (merge.getRowSpan() > 1) {
                    int count = merge.getRowSpan() - 1;
                    array[3] = new XmlAttribute("ss:MergeDown", String.valueOf(count));
                }
            }
        }

        // Style index 0 writes no ss:StyleID. Index 5 writes ss:StyleID="s5".
        if (doc.getStyleIndex(row - 1, column - 1) != 0) {
            array[4] = new XmlAttribute("ss:StyleID", "s"
                + doc.getStyleIndex(row - 1, column - 1));
        }
        return array;
    }

    /**
     * Writes the comment of the cell, if any.
     * 
     * @param w
     * @param i
     * @param comment
     * @param author the escaped author, or null
     */
    private static void writeCellText(XmlWriter w, String i, String comment, String author) {
        if (comment != null) {
            NamedCellWriter.writeComment(w, i, comment, author);
        }
    }

    private static void writeCellValue(XmlWriter w, String i, CalcDocument doc, int row, int column) {
        // Covered cells that reach this point have a comment but get no Data element.
        if (doc.isMergedCovered(row - 1, column - 1)) {
            return;
        }
        String type = cellDataType(doc, row - 1, column - 1);
        String value = formatCellValue(doc, row - 1, column - 1, type);
        CellDataWriter.write(w, i, type, value);
    }

    /**
     * Returns the escaped text of the cell's comment entry of the type ({@link CellEntry#TEXT} or
     * {@link CellEntry#AUTHOR}), or null if it is blank.
     */
    private static String cellComment(CalcDocument doc, int row, int col, int type) {
        CellReference cellReference = doc.getWorkbook().getCellReference(row - 1, col - 1);
        String comment = null;

        // the last entry of the type supplies the text
        List list = ((CalcBook) doc.getWorkbook()).getCommentManager().getComments((CalcSheet) doc, cellReference);
        // Entries of other types are ignored. With several entries of the type, the later one replaces
        // the earlier.
        for (int i = 0; i < list.size(); i++) {
            CellEntry entry = (CellEntry) list.get(i);
            if (entry.getType() == type) {
                comment = entry.getText();
            }
        }

        // Null or whitespace-only text counts as no comment. The caller relies on null to choose
        // the self-closing form.
        if (comment == null || comment.trim().equals("")) {
            return null;
        }

        return com.tf.cvcalc.ctrl.filter.xml.XmlUtils.escape(comment);
    }

    private static String formatCellValue(CalcDocument doc, int row, int col, String type) {
        String value = "";

        // The DateTime type is checked first. The other branches query the cell directly and
        // ignore the type.
        if (type.equalsIgnoreCase("DateTime")) {
            try {
                Date dateTime = DateUtil.toDate(doc.getWorkbook().getOptions()
                        .getDateSystem(), doc.getNumericValue(row, col)).getTime();

                // The output pattern is yyyy-MM-dd'T'HH:mm:ss.SSS. On a FormatException the value
                // stays "".
                value = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(dateTime);
            } catch (FormatException e) {
                DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            }

        } else if (doc.isNumeric(row, col)) {
            double number = doc.getNumericValue(row, col);
            value = NumberFormat.formatGeneral(number, false);

        } else if (doc.isError(row, col)) {
            value = ErrorCodes.toText(doc.getCell(row, col).getErrorCode());
        } else if (doc.isString(row, col)) {
            // A quote-prefixed cell gets a leading apostrophe, e.g. abc becomes 'abc.
            if (doc.getCellFormat(row, col).isQuotePrefix()) {
                value = "'" + doc.getWorkbook().getString(doc.getStringIndex(row, col));
            } else {
                value = doc.getWorkbook().getString(doc.getStringIndex(row, col));
            }
        } else if (doc.isBoolean(row, col)) {
            // Booleans are written as "1" or "0".
            value = (doc.getBooleanValue(row, col) ? "1" : "0");
        }
        // A cell matching no branch yields "".
        return value;
    }

    private static String cellDataType(CalcDocument doc, int row, int col) {
        // The default is "String" when no test below matches.
        String type = "String";

        // Dates are tested before numbers because every date cell is also numeric.
        if (isDateCell(doc, row, col)) {
            type = "DateTime";

        } else if (doc.isNumeric(row, col)) {
            type = "Number";
        } else if (doc.isBoolean(row, col)) {
            type = "Boolean";
        } else if (doc.isString(row, col)) {
            type = "String";
        } else if (doc.isError(row, col)) {
            type = "Error";
        }
        return type;
    }

    /**
     * A cell is a date if it is numeric, has a date format and holds a valid date value.
     */
    private static boolean isDateCell(CalcDocument doc, int row, int col) {
        // The numeric check comes first, because getNumericValue is read below.
        if (!doc.isNumeric(row, col)) {
            return false;
        }
        short ixFmt = doc.getCellFormat(row, col).getNumberFormatIndex();

        NumberFormat nf = doc.getWorkbook().getFormatTable().getFormat(ixFmt);
        // Both the format and the value must qualify. A date format with an invalid date value is
        // treated as a plain Number.
        if (doc.getWorkbook().getFormatTable().isDateFormat(nf.getFormatId())
            && DateUtil.isDate(doc.getWorkbook().getOptions().getDateSystem(), doc
                    .getNumericValue(row, col))) {
            return true;
        }
        return false;
    }

}
