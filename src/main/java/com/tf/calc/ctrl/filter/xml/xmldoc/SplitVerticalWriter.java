/*
 * Writes the given width as the text of a SplitVertical element, with no attributes, indented by
 * the space prefix.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;

/**
 * Class for SplitVertical
 */
public class SplitVerticalWriter implements XmlExportable {
	public static void writeSplitVertical(XmlWriter writer, String space, int width) {
		writer.writeTextElement(space, "SplitVertical", null, String.valueOf(width));
	}
}
