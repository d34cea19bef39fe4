/*
 * Writes the title string as the text of a Title element with no attributes.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;

/**
 * Class for Title
 */
public class TitleWriter implements XmlExportable {
	public static void writeTitle(XmlWriter writer, String space, String title) {
		writer.writeTextElement(space, "Title", null, title);
	}
}
