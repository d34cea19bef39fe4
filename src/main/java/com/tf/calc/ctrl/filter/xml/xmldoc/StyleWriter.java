/*
 * Writes one Style element for a cell format. Inside it go the Alignment, Borders, Font, Interior,
 * NumberFormat and Protection parts, in that fixed order and one space deeper. Id 0 marks the
 * default style, which writes every part. Any other id writes only the parts whose values differ
 * from a baseline.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.doc.Workbook;

/**
 * Class for Style
 */
public class StyleWriter implements XmlExportable, XmlSupport {

	/**
	 * writes out the style
	 *
	 * @param writer the writer
	 * @param space the space to put in front of the tag
	 * @param document the workbook
	 * @param cellFormat the CellFormat
	 * @param id the integer id
	 */
	public static void writeStyle(XmlWriter writer, String space, Workbook document, CellFormat cellFormat, int id) {
		// StylesWriter passes each table index as id, so only the format at index 0 becomes the
		// default style.
		boolean regularFlag = (id == 0) ? true : false;
		writer.writeStartTag(space, "Style", createStyleAttributes(id, regularFlag), true, true);
		writeCellFormat(writer, space + " ", cellFormat, regularFlag);
		writeBorders(writer, space + " ", document, cellFormat, regularFlag);
		writeFont(writer, space + " ", document, cellFormat, regularFlag);
		writeInterior(writer, space + " ", document, cellFormat, regularFlag);
		writeNumberFormat(writer, space + " ", document, cellFormat, regularFlag);
		writeProtection(writer, space + " ", document, cellFormat, regularFlag);
		writer.writeEndTag(space, "Style", true);
	}

	/**
	 * The second slot stays null for non-default styles, so id 7 gives only ss:ID="s7", while id 0
	 * gives ss:ID="Default" and ss:Name="Normal".
	 */
	private static XmlAttribute[] createStyleAttributes(int id, boolean regularFlag) {
		XmlAttribute[] attrs;
		XmlAttribute idAtt;
		attrs = new XmlAttribute[2];
		idAtt = new XmlAttribute("ss:ID", "");
		if (regularFlag) {
			idAtt.setValue("Default");
		} else {
			idAtt.setValue("s" + id);
		}
		attrs[0] = idAtt;
		if (regularFlag) {
			attrs[1] = new XmlAttribute("ss:Name", "Normal");
		}
		return attrs;
	}

	private static void writeCellFormat(XmlWriter writer, String space, CellFormat cellFormat, boolean regularFlag) {
		if (regularFlag) {
			AlignmentWriter.write(writer, space, cellFormat);
		} else {
			// Alignment is written when any value departs from its baseline: align flags other
			// than 0x80000, a non-zero rotation, indent or text direction, or wrap or
			// shrink-to-fit set.
			if ((cellFormat.getAlignFlags() != 0x80000) || (cellFormat.getRotation() != 0) || (cellFormat.getIndent() != 0)
					|| (cellFormat.getTextDirection() != 0) || (cellFormat.isWrapText()) || (cellFormat.isShrinkToFit())) {
				AlignmentWriter.write(writer, space, cellFormat);
			}
		}
	}

	private static void writeBorders(XmlWriter writer, String space, Workbook document, CellFormat cellFormat, boolean regularFlag) {
		if (regularFlag) {
			BorderWriter.writeBorders(writer, space, document, cellFormat);
		} else {
			// Borders are written if any of the five sides, the diagonal included, has a non-zero
			// value.
			if ((cellFormat.getLeftBorder() != 0) || (cellFormat.getRightBorder() != 0)
					|| (cellFormat.getTopBorder() != 0) || (cellFormat.getBottomBorder() != 0)
					|| (cellFormat.getDiagonalBorder() != 0)) {
				BorderWriter.writeBorders(writer, space, document, cellFormat);
			}
		}
	}

	private static void writeFont(XmlWriter writer, String space, Workbook document, CellFormat cellFormat, boolean regularFlag) {
		if (regularFlag) {
			FontWriter.write(writer, space, document, cellFormat);
		} else {
			// Only the font index is compared with CellFormat.getDefault(), so other differences
			// alone write no Font.
			if (cellFormat.getFontIndex() != CellFormat.getDefault().getFontIndex()) {
				FontWriter.write(writer, space, document, cellFormat);
			}
		}
	}

	private static void writeInterior(XmlWriter writer, String space, Workbook document, CellFormat cellFormat, boolean regularFlag) {
		if (regularFlag) {
			InteriorWriter.writeInterior(writer, space, document, cellFormat);
		} else {
			// A differing pattern background colour or fill pattern triggers Interior. A differing
			// pattern colour alone does not, although InteriorWriter writes that colour once it is
			// called.
			if ((cellFormat.getPatternBackgroundColor() != CellFormat.getDefault().getPatternBackgroundColor())
					|| (cellFormat.getFillPattern() != CellFormat.getDefault().getFillPattern())) {
				InteriorWriter.writeInterior(writer, space, document, cellFormat);
			}
		}
	}

	private static void writeNumberFormat(XmlWriter writer, String space, Workbook document, CellFormat cellFormat, boolean regularFlag) {
		if (regularFlag) {
			NumberFormatWriter.writeNumberFormat(writer, space, document, cellFormat);
		} else {
			// The format is looked up first because a non-built-in format is written even when its
			// index equals the default index.
			NumberFormat numberFormat = document.getFormatTable().getFormat(cellFormat.getNumberFormatIndex());

			if ((cellFormat.getNumberFormatIndex() != CellFormat.getDefault().getNumberFormatIndex())
					|| (!document.getFormatTable().isBuiltIn(numberFormat.getFormatId()))) {
				NumberFormatWriter.writeNumberFormat(writer, space, document, cellFormat);
			}
		}
	}

	private static void writeProtection(XmlWriter writer, String space, Workbook document, CellFormat cellFormat, boolean regularFlag) {
		// Protection takes no format data and is written only for the default style.
		if (regularFlag) {
			ProtectionWriter.writeProtection(writer, space);
		}
	}
}
