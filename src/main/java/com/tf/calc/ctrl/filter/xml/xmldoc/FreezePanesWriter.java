/*
 * Writes an empty FreezePanes element: a start tag with no attributes, closed at once by its end
 * tag.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;

/**
 * Class for FreezePanes
 */
public class FreezePanesWriter implements XmlExportable {
	public static void writeFreezePanes(XmlWriter writer, String space) {
		writer.writeStartTag(space, "FreezePanes", null, false, true);
		writer.writeEndTag(space, "FreezePanes", false);
	}
}
