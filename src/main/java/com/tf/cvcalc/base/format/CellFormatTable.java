package com.tf.cvcalc.base.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pool of formats that refer to each other by index: the workbook's cell formats (XF), whose
 * index every cell's style index is, with the default format at 0; or the differential
 * formats of its conditional formats. Equal formats share one index.
 */
public class CellFormatTable {

    private final List<CellFormat> formats = new ArrayList<>();
    /**
     * Keyed by value equality, so equal formats map to one index.
     */
    private final Map<CellFormat, Integer> indexes = new HashMap<>();

    public CellFormat get(int index) {
        return formats.get(index);
    }

    public int size() {
        return formats.size();
    }

    /** The index of an equal format, the format added at the end if there is none. */
    public int addFormat(CellFormat format) {
        Integer index = indexes.get(format);
        if (index == null) {
            index = formats.size();
            formats.add(format);
            indexes.put(format, index);
            // Only the first of equal formats gets its index set. A later equal one passed in
            // keeps -1 and is answered the earlier one's index.
            format.setXfIndex(index);
        }
        return index;
    }

    /** Puts the format at the index, replacing the one there or appending it at the end. */
    public void set(int index, CellFormat format) {
        // An index above size() fails in List.set.
        if (index == formats.size()) {
            formats.add(format);
        } else {
            // Drops the map entry of the format that was replaced.
            indexes.remove(formats.set(index, format));
        }
        // putIfAbsent keeps an earlier index when an equal format is already stored elsewhere, so
        // addFormat keeps answering that one.
        indexes.putIfAbsent(format, index);
        format.setXfIndex(index);
    }
}
