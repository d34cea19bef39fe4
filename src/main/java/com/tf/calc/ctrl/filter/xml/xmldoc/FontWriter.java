/*
 * Writes a self-closing Font element for a cell format. It looks up the format's font in the
 * workbook font table and fills a fixed array of eight attribute slots, leaving a slot null when
 * the property is at its default. Name and size are always set, and underline kinds are mapped to
 * names by underlineName.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;

/**
 * Writes the font of a cell format: name and size, and colour, bold, italic, underline,
 * strikethrough and super- or subscript where they are set.
 */
public class FontWriter implements XmlExportable, XmlSupport {

	public static void write(XmlWriter writer, String space, Workbook document, CellFormat cellFormat) {
		FontRecord font = document.getFontTable().get(cellFormat.getFontIndex());
		XmlAttribute[] attrs = new XmlAttribute[8];
		attrs[0] = new XmlAttribute("ss:FontName", XmlUtils.escape(font.getName()));
		// Height is in twentieths of a point. For example, 220 gives 11.0, written as "11", and
		// 230 gives 11.5, written as "11.5".
		double size = font.getHeight() / 20.0;
		attrs[1] = new XmlAttribute("ss:Size", size == Math.rint(size) ? String.valueOf((int) size) : String.valueOf(size));
		if (font.getColorIndex() != FormatConstants.COLOR_AUTO_FOREGROUND) {
			attrs[2] = new XmlAttribute("ss:Color", XmlUtils.toHexColor(XmlUtils.getColor(document, font.getColorIndex())));
		}
		if (font.isBold()) {
			attrs[3] = new XmlAttribute("ss:Bold", "1");
		}
		if (font.isItalic()) {
			attrs[4] = new XmlAttribute("ss:Italic", "1");
		}
		if (font.getUnderline() != FormatConstants.UNDERLINE_NONE) {
			attrs[5] = new XmlAttribute("ss:Underline", underlineName(font.getUnderline()));
		}
		if (font.isStrikeout()) {
			attrs[6] = new XmlAttribute("ss:StrikeThrough", "1");
		}
		if (font.getScript() != FormatConstants.SCRIPT_NONE) {
			attrs[7] = new XmlAttribute("ss:VerticalAlign", font.isSuperscript() ? "Superscript" : "Subscript");
		}
		writer.writeStartTag(space, "Font", attrs, false, true);
	}

	/**
	 * Any kind other than the three listed, including plain single, maps to Single.
	 */
	private static String underlineName(byte underline) {
		switch (underline) {
		case FormatConstants.UNDERLINE_DOUBLE:
			return "Double";
		case FormatConstants.UNDERLINE_SINGLE_ACCOUNTING:
			return "SingleAccounting";
		case FormatConstants.UNDERLINE_DOUBLE_ACCOUNTING:
			return "DoubleAccounting";
		default:
			return "Single";
		}
	}
}
