package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.CellFormatTable;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.doc.Workbook;

/**
 * Class for Styles
 */
public class StylesWriter implements XmlExportable {
	/**
	 * writes out the styles
	 *
	 * @param writer the writer
	 * @param space the space to put in front of the tag
	 * @param document the workbook
	 */
	public static void writeStyles(XmlWriter writer, String space, Workbook document) {
		writer.writeStartTag(space, "Styles", null, true, true);
		writeStyleList(writer, space + " ", document);
		writer.writeEndTag(space, "Styles", true);
	}

	/**
	 * Style ids come from list position, so the order of the style list must match the ids that
	 * cells reference.
	 */
	private static void writeStyleList(XmlWriter writer, String space, Workbook document) {
		CellFormatTable styleList = document.getCellFormats();
		DebugLog.log(DebugCategory.CALC, "# Style count : " + styleList.size());
		// Index 0 is written as the "Default" style; an empty list writes an empty Styles element.
		for (int i = 0; i < styleList.size(); i++) {
			StyleWriter.writeStyle(writer, space, document, styleList.get(i), i);
		}
	}
}
