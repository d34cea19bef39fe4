/*
 * Writes the NamedCell and Comment children of a cell element. writeNamedCells scans the book's
 * defined names and writes a NamedCell for each workbook-level or current-sheet name whose formula
 * is exactly one reference or area covering the given cell. covers decides this by decoding the
 * name's tokens and resolving the sheet they point at. writeComment writes a Comment element that
 * wraps already escaped text in a Data element.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.xml.AttributeWriter;
import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.formula.FormulaException;
import com.tf.cvcalc.doc.formula.PtgTypes;

import org.apache.poi.ss.formula.ExternSheetReferenceToken;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;

public class NamedCellWriter implements ElementWriter, AttributeWriter {

    public static void write(XmlWriter writer, String indent, String nameString) {

        writer.writeStartTag(indent, "NamedCell", createNameAttributes(nameString), false, false);
    }

    /**
     * Writes a NamedCell for each defined name of the workbook or of the sheet that is one
     * reference or area of the sheet holding the cell (0-based row and column).
     */
    public static void writeNamedCells(XmlWriter writer, String indent, CalcDocument doc, int row, int col) {
        DefinedNameTable names = doc.getWorkbook().getDefinedNames();
        for (int j = 0; j < names.size(); j++) {
            DefinedName name = names.get(j);
            // Names that belong to other sheets are filtered out here; covers then checks the
            // target sheet and the position.
            if ((name.isGlobal() || name.getSheetIndex() == doc.getSheetIndex()) && covers(doc, name, row, col)) {
                write(writer, indent, XmlUtils.escape(name.getName()));
            }
        }
    }

    private static boolean covers(CalcDocument doc, DefinedName name, int row, int col) {
        Ptg[] ptgs;
        try {
            // A missing formula, or tokens that fail to decode, means the name covers no cell.
            ptgs = name.getFormula() == null ? null : PtgTypes.toPtgs(name.getFormula());
        } catch (FormulaException e) {
            return false;
        }
        // Only a one-token formula qualifies; a union or any other expression has more tokens and
        // is skipped.
        if (ptgs == null || ptgs.length != 1) {
            return false;
        }
        Ptg p = ptgs[0];
        int sheet = name.getSheetIndex();
        if (p instanceof ExternSheetReferenceToken) {
            Xti xti = doc.getWorkbook().getExternSheetTable().get(((ExternSheetReferenceToken) p).getExternSheetIndex());
            // A token with an extern sheet index resolves its sheet through the extern sheet
            // table: a local entry for exactly one sheet gives that sheet, and anything else gives
            // -1.
            sheet = xti.isLocal() && xti.getFirstSheet() == xti.getLastSheet() ? xti.getFirstSheet() : -1;
        }
        // Without an extern sheet token, the name's own sheet index is compared.
        if (sheet != doc.getSheetIndex()) {
            return false;
        }
        if (p instanceof AreaPtgBase) {
            AreaPtgBase a = (AreaPtgBase) p;
            // The bounds are inclusive: an area over rows 2 to 4 of column 1 covers (3, 1) and (2,
            // 1) but not (3, 2).
            return row >= a.getFirstRow() && row <= a.getLastRow() && col >= a.getFirstColumn() && col <= a.getLastColumn();
        }
        // A single reference must match the row and the column exactly; any other token type
        // covers nothing.
        return p instanceof RefPtgBase && ((RefPtgBase) p).getRow() == row && ((RefPtgBase) p).getColumn() == col;
    }

    /** Writes the comment of a cell; the text and the author (null for none) are escaped already. */
    public static void writeComment(XmlWriter writer, String indent, String comment, String author) {
        // A null author leaves the only slot null, so no ss:Author is written.
        XmlAttribute[] attrs = {author == null ? null : new XmlAttribute("ss:Author", author)};
        writer.writeStartTag(indent, "Comment", attrs, true, false);
        try {
            // The comment text goes in as it is, which is why callers must escape it; a write
            // failure is only logged, and the end tag is still written.
            writer.write("<Data>" + comment + "</Data>");
        } catch (java.io.IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
        writer.writeEndTagLine("", "Comment", true, false);
    }

    private static XmlAttribute[] createNameAttributes(String nameString) {
        
        XmlAttribute[] attrs = new XmlAttribute[1];
        
        attrs[0] = new XmlAttribute("ss:Name", nameString);
        
        return attrs;
    }
    
}
