package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.MergeTable;
import com.tf.cvcalc.doc.RowInfo;
import com.tf.cvcalc.doc.RowInfoList;

/**
 * Class for Table
 */
public class TableWriter implements XmlExportable, XmlSupport {
	/**
	 * writes out the table tag
	 *
	 * @param writer the writer
	 * @param space the space to put in front of the tag
	 * @param document the CalcDocument
	 */
	public static void writeTable(XmlWriter writer, String space, CalcDocument document) {
		writer.writeStartTag(space, "Table", createTableAttributes(document), true, true);
		writeColumns(writer, space + " ", document);
		writeRows(writer, space + " ", document);
		writer.writeEndTag(space, "Table", true);
	}

	private static XmlAttribute[] createTableAttributes(CalcDocument document) {
		XmlAttribute[] attrs;
		double defColumnWidth;
		int lastColumn;
		int lastRow;
		RowInfoList rows;
		RowInfo row;
		// Nine slots are allocated; slots 4 and 5 are never set and stay null.
		attrs = new XmlAttribute[9];

		defColumnWidth = UnitConverter.toPoints((short) UnitConverter.toWidthUnits(document.getColumnModel().getDefaultWidth()));
		// 48.0 and 12.75 points are treated as the implied default width and row height, so the
		// attributes are left out when they match.
		if (defColumnWidth != 48.0) {
			attrs[0] = new XmlAttribute("ss:DefaultColumnWidth", String.valueOf(defColumnWidth));
		}

		defColumnWidth = UnitConverter.toPoints(document.getDefaultRowHeight());
		if (defColumnWidth != 12.75) {
			attrs[1] = new XmlAttribute("ss:DefaultRowHeight", String.valueOf(defColumnWidth));
		}

		// Counts are one past the last zero-based index, capped at the document maximum, e.g. last
		// row 99 gives an expanded row count of 100.
		lastColumn = document.getLastColumn() + 1;
		if (lastColumn > document.getMaxColumn() + 1) {
			lastColumn = document.getMaxColumn() + 1;
		}
		lastRow = document.getLastRow() + 1;
		if (lastRow > document.getMaxRow() + 1) {
			lastRow = document.getMaxRow() + 1;
		}

		rows = document.getRowInfos();
		if (rows != null) {
			// Row infos can widen the counts past the document last row and column, and are not
			// capped by the maximum.
			for (int i = 0; i < rows.size(); i++) {
				row = rows.get(i);
				if (lastColumn < row.getLastColumn() + 1) {
					lastColumn = row.getLastColumn() + 1;
				}
				if (lastRow < row.getRowIndex() + 1) {
					lastRow = row.getRowIndex() + 1;
				}
			}
		}
		// The counts take in the merges, whose first cells are written even without a cell.
		MergeTable merges = document.getMergeTable();
		for (int i = 0; i < merges.getCount(); i++) {
			lastColumn = Math.max(lastColumn, merges.getMerge(i).getLastColumn() + 1);
			lastRow = Math.max(lastRow, merges.getMerge(i).getLastRow() + 1);
		}
		attrs[2] = new XmlAttribute("ss:ExpandedColumnCount", String.valueOf(lastColumn));
		attrs[3] = new XmlAttribute("ss:ExpandedRowCount", String.valueOf(lastRow));

		// Style 0 is the default, so a StyleID attribute is added only for other styles.
		if (document.getDefaultStyleId() != 0) {
			attrs[6] = new XmlAttribute("ss:StyleID", "s" + document.getDefaultStyleId());
		}
		attrs[7] = new XmlAttribute("x:FullColumns", "1");

		attrs[8] = new XmlAttribute("x:FullRows", "1");

		return attrs;
	}

	/**
	 * writes out the columns that differ from the default width or style
	 */
	private static void writeColumns(XmlWriter writer, String space, CalcDocument document) {
		final ColumnModel columnModel = document.getColumnModel();
		boolean gapFlag = false;
		ColumnInfo ciNext;
		int maxColumn = columnModel.getLastColumn();

		// Columns beyond the document maximum are clamped, though maxColumn is not used
		// afterwards.
		if (maxColumn > document.getMaxColumn()) {
			maxColumn = document.getMaxColumn();
		}

		ColumnInfo ci = null;

		for (int i = 0; i < columnModel.size(); ++i) {
			ciNext = columnModel.get(i);
			if (ciNext == null) {
				// A null entry ends the scan; entries after it are ignored.
				break;
			}
			// A gap means this range does not start right after the previous one, or the first
			// range does not begin at column 0, so the column must carry an explicit index.
			if (((ci == null && ciNext.getStart() > 0) || (ci != null && ciNext.getStart() - 1 != ci.getLast()))) {
				gapFlag = true;
			} else {
				gapFlag = false;
			}
			if ((ciNext.getWidth() != columnModel.getDefaultWidth()) || ciNext.getStyleIndex() != document.getDefaultStyleId()) {
				// Only columns whose width or style differ from the defaults are written, from the
				// 1-based first to the 1-based last column; gaps are measured from the last written one.
				ColumnWriter.writeColumn(writer, space, document, ciNext.getStart() + 1, ciNext.getEnd(), ciNext, gapFlag);
				ci = ciNext;
			}
		}
	}

	/**
	 * writes out the rows, grouping following rows of the same format
	 */
	private static void writeRows(XmlWriter writer, String space, CalcDocument document) {
		int cellCounter;
		int nextRow;
		Row record;
		Row nextRecord;
		boolean gapFlag;
		int lastRow = 0;
		int lastWrittenRow = 0;

		lastRow = document.getLastRow();
		int firstRow = document.getFirstRow();
		// Rows that only hold the first cell of a merge are written too.
		MergeTable merges = document.getMergeTable();
		for (int m = 0; m < merges.getCount(); m++) {
			firstRow = Math.min(firstRow, merges.getMerge(m).getFirstRow());
			lastRow = Math.max(lastRow, merges.getMerge(m).getFirstRow());
		}
		if (lastRow > document.getMaxRow()) {
			lastRow = document.getMaxRow();
		}
		// Rows are scanned from the first to the last row, capped at the document maximum.
		for (int i = firstRow; i <= lastRow; i++) {
			record = document.getRow(i);
			gapFlag = false;
			// the row holds cells or the first cell of a merge
			boolean hasCells = !RowWriter.columns(document, i, record).isEmpty();
			if (record == null && hasCells) {
				// a row of the sheet's defaults, for the merge that starts in it; the sheet is not changed
				record = new Row();
				record.setHeight(document.getDefaultRowHeight());
			}

			if (record != null) {
				cellCounter = 0;
				nextRow = i + 1;

				// Following plain rows with the same format are merged into one written row and
				// counted in cellCounter.
				while (!hasCells && (nextRow <= lastRow) && ((nextRecord = document.getRow(nextRow)) != null) && RowWriter.columns(document, nextRow, nextRecord).isEmpty() && (isSameFormat(record, nextRecord))) {
					++cellCounter;
					++nextRow;
				}

				if (hasCells || (record.getTextFlags() != 0)
						|| (record.getStyleIndex() != document.getDefaultStyleId())) {
					// A gap exists when this row is not directly after the last written one, so an
					// explicit index is needed; 1-based numbering is used.
					gapFlag = (i + 1 - lastWrittenRow) == 1 ? false : true;
					RowWriter.writeRow(writer, space, document, i + 1, cellCounter, record, gapFlag);
					lastWrittenRow = i + 1;
				}

				// Skips the merged rows so they are not written again.
				i = i + cellCounter;
			}
		}
	}

	/**
	 * Returns true if the two cells are on the same format.
	 *
	 * @param cell1 a cell
	 * @param cell2 a cell
	 */
	private static boolean isSameFormat(Row cell1, Row cell2) {
		// All compared properties must match for rows to be merged.
		if (cell1.getTextFlags() != cell2.getTextFlags()) {
			return false;
		}
		if (cell1.getFlags() != cell2.getFlags()) {
			return false;
		}
		if (cell1.getStyleIndex() != cell2.getStyleIndex()) {
			return false;
		}
		if (cell1.getWidth() != cell2.getWidth()) {
			return false;
		}
		if (cell1.getHeight() != cell2.getHeight()) {
			return false;
		}
		if (cell1.getValueFlags() != cell2.getValueFlags()) {
			return false;
		}
		return true;
	}
}
