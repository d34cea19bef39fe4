/*
 * Parses a packed list of pivot item entries from a byte array into PivotItemFlags objects
 * appended to a caller-owned list. Each entry is four 16-bit header fields followed by one cache
 * index per column. The axis value decides which of those indexes are kept.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.calc.doc.pivot.PivotItemFlags;
import com.tf.cvcalc.ctrl.filter.RecordReader;

import java.util.List;

/**
 * PivotItemList 구조에 대한 Parser
 */

public class PivotItemListParser {
    protected RecordReader reader = new RecordReader();
    protected int columnCount;
    protected List items;
    /**
     * Target size of the items list; readItems stops once the list reaches it, counting any items
     * already in it.
     */
    protected int expectedCount;

    public PivotItemListParser(byte[] data, List items, int columnCount, int itemCount) {
        reader.data = data;
        reader.position = 0;
        this.columnCount = columnCount;
        this.items = items;
        this.expectedCount = itemCount;
    }

    public void readItems() {
        // A do-while loop, so one entry is always read, even when the list already holds
        // expectedCount items.
        do {
            int itemId = reader.readShort();
            int axis = reader.readShort();
            reader.readShort();
            int attributeFlags = reader.readShort();
            int arrayLength = 0;

            boolean isValidAxis = this.isValidAxis(axis);
            int[] v;
            if (isValidAxis) {
                // axis 0x0001~0x000c 에 해당하는 columnIndex 는 참조할 수 없다.
                v = new int[1];
            } else {
                // Outside axes 1 to 12 the item id must lie in 0 to columnCount, otherwise
                // IllegalStateException; the array then has columnCount - itemId slots.
                if (itemId < 0 || itemId > this.columnCount) {
                    throw new IllegalStateException();
                }
                v = new int[(this.columnCount - itemId)];
            }

            // Every column index is read whatever the axis, which keeps the reader aligned with
            // the next entry; e.g. with columnCount 4 and itemId 1, axis 0 keeps columns 1 to 3,
            // axis 13 keeps columns 0 to 2, axis 5 keeps only column 1, and other axes keep zeros.
            for (int i = 0; i < columnCount; i++) {
                int cacheIndex = reader.readShort();
                if (isValidAxis && i == itemId) {
                    v[0] = cacheIndex;
                } else if (axis == 0x0000 && i >= itemId) {
                    v[arrayLength++] = cacheIndex;
                } else if (axis == 0x000d && arrayLength < v.length) {
                    v[arrayLength++] = cacheIndex;
                }
            }

            PivotItemFlags item = new PivotItemFlags((short) itemId, (byte) axis);
            item.setAttributes((short) attributeFlags);
            item.setIndexes(v);
            this.items.add(item);
        } while (this.items.size() < this.expectedCount);
    }

    /**
     * 해당 Axis 가 CacheItem 을 참조할 수 없는 것인지 판단한다.
     */
    protected boolean isValidAxis(int axis) {
        // Axes 1 to 12 inclusive return true; such items keep the single cache index at the item's
        // column.
        if (0x0001 <= axis && axis <= 0x000c) {
            return true;
        } else {
            return false;
        }
    }
}
