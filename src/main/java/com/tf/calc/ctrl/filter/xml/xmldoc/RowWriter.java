package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.MergeTable;
import com.tf.cvcalc.doc.Row;

/**
 * Writes a row with its format and its cells. Cells hidden under a merge are left out, as the
 * merge's first cell spans them; a cell that does not follow the one before it gets ss:Index.
 */
public class RowWriter implements XmlExportable, XmlSupport {

	/**
	 * @param row the 1-based row
	 * @param extraRows the number of following rows of the same format and without cells
	 * @param gap true if the row does not follow the row written before, so it needs ss:Index
	 */
	public static void writeRow(XmlWriter writer, String space, CalcDocument document, int row, int extraRows,
			Row record, boolean gap) {
		XmlAttribute[] attrs = new XmlAttribute[6];
		if (gap) {
			attrs[0] = new XmlAttribute("ss:Index", String.valueOf(row));
		}
		if (extraRows > 0) {
			attrs[1] = new XmlAttribute("ss:Span", String.valueOf(extraRows));
		}
		if (record.getHeight() != document.getDefaultRowHeight()) {
			attrs[2] = new XmlAttribute("ss:AutoFitHeight", "0");
			attrs[3] = new XmlAttribute("ss:Height", String.valueOf(UnitConverter.toPoints(record.getHeight())));
		}
		if (record.getStyleIndex() != 0) {
			attrs[4] = new XmlAttribute("ss:StyleID", "s" + record.getStyleIndex());
		}
		if (record.isHidden()) {
			attrs[5] = new XmlAttribute("ss:Hidden", "1");
		}
		if (record.isPlain()) {
			writer.writeStartTag(space, "Row", attrs, false, true);
			return;
		}
		writer.writeStartTag(space, "Row", attrs, true, true);
		MergeTable merges = document.getMergeTable();
		int next = 0;
		for (int col : record.getCells().keySet()) {
			if (document.isMergedCovered(row - 1, col)) {
				continue;
			}
			CellWriter.writeCell(writer, space + ' ', document, row, col + 1, col != next);
			int merge = merges.getMergeIndex(row - 1, col);
			next = (merge < 0 ? col : merges.getMerge(merge).getLastColumn()) + 1;
		}
		writer.writeEndTag(space, "Row", true);
	}
}
