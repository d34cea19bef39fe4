package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;

/**
 * Emits an empty Selected element: the sheet is the selected one.
 */
public class SelectedWriter implements XmlExportable {

	/**
	 * Every call writes the same empty element.
	 */
	public static void writeSelected(XmlWriter writer, String space) {
		writer.writeStartTag(space, "Selected", null, false, true);
	}
}
