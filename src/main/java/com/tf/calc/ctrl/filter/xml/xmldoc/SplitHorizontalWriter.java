package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;

/**
 * Writes the position of the horizontal split: rows above it, or points when not frozen.
 */
public class SplitHorizontalWriter implements XmlExportable {

	/**
	 * The height is written in decimal as given, with no unit conversion here.
	 */
	public static void writeSplitHorizontal(XmlWriter writer, String space, int height) {
		writer.writeTextElement(space, "SplitHorizontal", null, String.valueOf(height));
	}
}
