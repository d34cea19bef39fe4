package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;

/**
 * Writes the protection of the default style: locked, formulas shown, the SpreadsheetML
 * defaults, so the element has no attribute.
 */
public class ProtectionWriter implements XmlExportable {

	/**
	 * Takes no format, so every call writes the same empty element.
	 */
	public static void writeProtection(XmlWriter writer, String space) {
		writer.writeStartTag(space, "Protection", null, false, true);
	}
}
