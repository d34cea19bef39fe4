package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.HeaderFooterItem;
import com.tf.cvcalc.doc.PageSetup;

public class HeaderWriter implements XmlExportable, XmlSupport {
	/** Writes a header */
	public static void writeHeader(XmlWriter writer, String space, CalcDocument document, PageSetup pageSetup) {
		// The Header tag is opened as self-closing with attributes only, so no endTag follows.
		XmlAttribute[] attrs = createHeaderAttributes(document, pageSetup);
		writer.writeStartTag(space, "Header", attrs, false, true);
	}

	private static XmlAttribute[] createHeaderAttributes(CalcDocument document, PageSetup pageSetup) {
		boolean createdData;
		StringBuffer buffer;
		HeaderFooter headerFooter;
		HeaderFooterItem[] items;
		// Slot 1 stays null when there is no HeaderFooter, so only the margin is written then.
		XmlAttribute[] attrs = new XmlAttribute[2];
		// The margin is rounded for sheets that show inches, as PageMarginsWriter does.
		attrs[0] = new XmlAttribute("x:Margin", String.valueOf(XmlUtils.convertMargin((int) pageSetup.getHeaderMargin(), !pageSetup.isMetric())));
		headerFooter = pageSetup.getHeader();
		createdData = false;
		if (headerFooter != null) {
			buffer = new StringBuffer();
			items = headerFooter.getLeft();
			if ((items != null) && (items.length > 0)) {
				// Section markers are appended already entity-escaped as "&amp;L", "&amp;C" and
				// "&amp;R", each followed by its formatted items; empty or null sections add
				// nothing.
				buffer.append("&amp;L");
				for (int i = 0; i < items.length; i++) {
					buffer.append(XmlUtils.formatHeaderItem(document, items[i]));
				}
				createdData = true;
			}
			items = headerFooter.getCenter();
			if ((items != null) && (items.length > 0)) {
				buffer.append("&amp;C");
				for (int i = 0; i < items.length; i++) {
					buffer.append(XmlUtils.formatHeaderItem(document, items[i]));
				}
				createdData = true;
			}
			items = headerFooter.getRight();
			if ((items != null) && (items.length > 0)) {
				buffer.append("&amp;R");
				for (int i = 0; i < items.length; i++) {
					buffer.append(XmlUtils.formatHeaderItem(document, items[i]));
				}
				createdData = true;
			}
			// x:Data is written only when a section has items.
			if (createdData) {
				attrs[1] = new XmlAttribute("x:Data", buffer.toString());
			}
		}
		return attrs;
	}

}
