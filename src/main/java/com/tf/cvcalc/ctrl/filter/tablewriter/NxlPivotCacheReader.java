/*
 * Reads pivot item entries from a byte buffer into the inherited item list. Each entry is four
 * 16-bit header fields followed by one 32-bit index per column.
 */
package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.calc.doc.pivot.PivotItemFlags;
import com.tf.cvcalc.ctrl.filter.biff.PivotItemListParser;

import java.util.List;

public class NxlPivotCacheReader extends PivotItemListParser {

	public NxlPivotCacheReader(byte[] data, List items, int columnCount,
			int count) {
		super(data, items, columnCount, count);

	}
	

	@Override
	public void readItems() {
		// The body runs before the count is checked, so at least one item is read even when
		// expectedCount is already met.
		do {
			int ddField = reader.readUShort();
			int type = reader.readUShort();
			int reserved = reader.readUShort();
			int sortType = reader.readUShort();
			int dataIndex = 0;
			boolean notMulti = isValidAxis(type);
			if (!notMulti && ddField > columnCount) {
				throw new IllegalStateException("invalid pivot field index: " + ddField);
			}
			// For a valid axis only the index at column ddField is kept. Otherwise type 0 keeps
			// the columns from ddField on, and type 13 keeps the first columnCount - ddField
			// columns. With columnCount 5 and ddField 2, type 0 keeps columns 2, 3 and 4. The
			// check above stops a negative array size.
			int[] indices = new int[notMulti ? 1 : columnCount - ddField];
			for (int i = 0; i < columnCount; i++) {
				int index = reader.readInt();
				if (notMulti && i == ddField)
					indices[0] = index;
				else if (type == 0 && i >= ddField && dataIndex < indices.length)
					indices[dataIndex++] = index;
				else if (type == 13 && dataIndex < indices.length)
					indices[dataIndex++] = index;
			}

			PivotItemFlags item = new PivotItemFlags((short) ddField,
					(byte) type);
			item.setAttributes((short) sortType);
			item.setIndexes(indices);
			items.add(item);
		} while (items.size() < expectedCount);
	}
}
