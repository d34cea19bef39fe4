package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.ColumnInfo;

/**
 * Writes a run of columns of one format.
 */
public class ColumnWriter implements XmlExportable, XmlSupport {

	/**
	 * @param first the 1-based first column of the run
	 * @param last the 1-based last column of the run
	 * @param gap true if the run does not follow the column written before, so it needs ss:Index
	 */
	public static void writeColumn(XmlWriter writer, String space, CalcDocument document, int first, int last,
			ColumnInfo column, boolean gap) {
		// Slots stay null where an attribute does not apply. The slot order is Index, StyleID,
		// Hidden, AutoFitWidth, Width, Span.
		XmlAttribute[] attrs = new XmlAttribute[6];
		if (gap) {
			attrs[0] = new XmlAttribute("ss:Index", String.valueOf(first));
		}
		if (column.getStyleIndex() != 0) {
			attrs[1] = new XmlAttribute("ss:StyleID", "s" + column.getStyleIndex());
		}
		if (column.isHidden()) {
			attrs[2] = new XmlAttribute("ss:Hidden", "1");
		}
		attrs[3] = new XmlAttribute("ss:AutoFitWidth", "0");
		// The width goes from the model's width to width units, then to points.
		attrs[4] = new XmlAttribute("ss:Width",
				String.valueOf(UnitConverter.toPoints(UnitConverter.toWidthUnits(column.getWidth()))));
		// Span counts the columns after the first. Columns 3 to 5 give Span 2, and a single column
		// gets no Span.
		if (last > first) {
			attrs[5] = new XmlAttribute("ss:Span", String.valueOf(last - first));
		}
		writer.writeStartTag(space, "Column", attrs, false, true);
	}
}
