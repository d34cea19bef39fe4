package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.MergeTable;
import com.tf.cvcalc.doc.Row;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Writes a row with its format and its cells, and the first cell of each merge that starts in it
 * whether or not a cell is there. Cells hidden under a merge are left out, as the merge's first
 * cell spans them; a cell that does not follow the one before it gets ss:Index.
 */
public class RowWriter implements XmlExportable, XmlSupport {

	/**
	 * @param row the 1-based row
	 * @param extraRows the number of following rows of the same format and without cells
	 * @param gap true if the row does not follow the row written before, so it needs ss:Index
	 */
	public static void writeRow(XmlWriter writer, String space, CalcDocument document, int row, int extraRows,
			Row record, boolean gap) {
		// Slots stay null where an attribute does not apply. The order is Index, Span,
		// AutoFitHeight, Height, StyleID, Hidden.
		XmlAttribute[] attrs = new XmlAttribute[6];
		if (gap) {
			attrs[0] = new XmlAttribute("ss:Index", String.valueOf(row));
		}
		// Span counts the rows after this one. Rows 5 to 7 give Span 2.
		if (extraRows > 0) {
			attrs[1] = new XmlAttribute("ss:Span", String.valueOf(extraRows));
		}
		// Height is written only when it differs from the sheet's default row height, and then
		// always with AutoFitHeight 0.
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
		// columns takes the 0-based row. row stays 1-based for ss:Index and CellWriter.
		SortedSet<Integer> columns = columns(document, row - 1, record);
		// With no cells and no merge starting here, the Row element closes itself.
		if (columns.isEmpty()) {
			writer.writeStartTag(space, "Row", attrs, false, true);
			return;
		}
		writer.writeStartTag(space, "Row", attrs, true, true);
		MergeTable merges = document.getMergeTable();
		// next is the 0-based column expected after the last written cell. A cell elsewhere gets
		// ss:Index. Starting at 0 gives column A no Index.
		int next = 0;
		for (int col : columns) {
			// Covered cells are skipped without moving next, so the cell after a merge follows its
			// last column.
			if (document.isMergedCovered(row - 1, col)) {
				continue;
			}
			CellWriter.writeCell(writer, space + ' ', document, row, col + 1, col != next);
			int merge = merges.getMergeIndex(row - 1, col);
			// After a merge, next goes past its last column. A merge over 0-based columns 2 to 4
			// sets next to 5.
			next = (merge < 0 ? col : merges.getMerge(merge).getLastColumn()) + 1;
		}
		writer.writeEndTag(space, "Row", true);
	}

	/**
	 * The columns the row writes: those of its cells and the first columns of the merges that start
	 * in it, which are written even without a cell so that the merge is kept.
	 *
	 * @param row the 0-based row
	 * @param record the row, or null for a row without a record
	 */
	static SortedSet<Integer> columns(CalcDocument document, int row, Row record) {
		// The TreeSet sorts columns and drops duplicates, so a cell at a merge start is written
		// once.
		SortedSet<Integer> columns = new TreeSet<>();
		// A null record yields only the merge starts.
		if (record != null) {
			columns.addAll(record.getCells().keySet());
		}
		MergeTable merges = document.getMergeTable();
		for (int i = 0; i < merges.getCount(); i++) {
			// Only merges whose first row is this row add a column. Rows further down a merge add
			// nothing.
			if (merges.getMerge(i).getFirstRow() == row) {
				columns.add(merges.getMerge(i).getFirstColumn());
			}
		}
		return columns;
	}
}
