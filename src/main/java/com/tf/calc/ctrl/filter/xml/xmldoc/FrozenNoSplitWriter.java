/*
 * Writes an empty FrozenNoSplit element: a start tag with no attributes, closed at once by its end
 * tag, both indented by space.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;

/**
 * Class for FrozenNoSplit
 */
public class FrozenNoSplitWriter implements XmlExportable {
	public static void writeFrozenNoSplit(XmlWriter writer, String space) {
		writer.writeStartTag(space, "FrozenNoSplit", null, false, true);
		writer.writeEndTag(space, "FrozenNoSplit", false);
	}
}
