/*
 * Writes a Borders element for a cell format and fills it with one Border child for each edge
 * whose style code is non-zero. Each child is delegated to BorderEdgeWriter. Edges are checked in
 * the order top, bottom, left and right, then the diagonal.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlAttributeConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.doc.Workbook;

/**
 * Writes the borders element of a cell format.
 */
public class BorderWriter implements XmlConstants, XmlAttributeConstants {

    /**
     * @param w - a writer
     * @param i - indent
     * @param wb -
     *            a workbook
     * @param format -
     *            a cell format
     */
    public static void writeBorders(XmlWriter w, String i, Workbook wb, CellFormat format) {
        // The Borders wrapper is opened with children even when no edge qualifies, so a format
        // without borders still yields an empty open and close pair.
        w.writeStartTag(i, "Borders", null, true, true);
        // Edge elements are indented one space deeper than the wrapper.
        writeBorderEdges(w, i + ' ', wb, format);
        w.writeEndTag(i, "Borders", true);
    }

    /**
     * Writes individual border edges.
     * 
     * @param w - a writer
     * @param i - indent
     * @param wbook -
     *            a workbook
     * @param format -
     *            a cell format
     */
    private static void writeBorderEdges(XmlWriter w, String i, Workbook wbook, CellFormat format) {
        if (format.getTopBorder() != 0) {
            BorderEdgeWriter.writeBorder(w, i, "Top", wbook, format.getTopBorderColor(), format.getTopBorder());
        }

        if (format.getBottomBorder() != 0) {
            BorderEdgeWriter.writeBorder(w, i, "Bottom", wbook, format.getBottomBorderColor(),
                                      format.getBottomBorder());
        }

        if (format.getLeftBorder() != 0) {
            BorderEdgeWriter.writeBorder(w, i, "Left", wbook, format.getLeftBorderColor(), format
                    .getLeftBorder());
        }

        if (format.getRightBorder() != 0) {
            BorderEdgeWriter.writeBorder(w, i, "Right", wbook, format.getRightBorderColor(), format
                    .getRightBorder());
        }

        // The one diagonal style and colour serve both directions: DIAG_DOWN maps to the
        // DiagonalLeft position and DIAG_UP to DiagonalRight. Because the direction is a single
        // value compared for equality, at most one diagonal edge is written, and any other
        // direction writes none.
        if (format.getDiagonalBorder() != 0 && format.getDiagonalDirection() == FormatConstants.DIAG_DOWN) {
            BorderEdgeWriter.writeBorder(w, i, "DiagonalLeft", wbook, format.getDiagonalBorderColor(), format
                    .getDiagonalBorder());
        }

        if (format.getDiagonalBorder() != 0 && format.getDiagonalDirection() == FormatConstants.DIAG_UP) {
            BorderEdgeWriter.writeBorder(w, i, "DiagonalRight", wbook, format.getDiagonalBorderColor(),
                                      format.getDiagonalBorder());
        }

    }

}
