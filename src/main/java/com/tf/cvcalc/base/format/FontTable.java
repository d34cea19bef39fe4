package com.tf.cvcalc.base.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbook's fonts; a cell format or a text run refers to one by its index. Font 0 is the
 * default font.
 */
public class FontTable {

    private final List<FontRecord> fonts = new ArrayList<>();

    public FontTable() {
        fonts.add(FontRecord.getDefault());
    }

    public FontRecord get(int index) {
        return fonts.get(index);
    }

    /** Puts the font at the index, replacing the one there or appending it at the end. */
    public void set(int index, FontRecord font) {
        // Only the next free index appends. An index past the end makes List.set throw
        // IndexOutOfBoundsException.
        if (index == fonts.size()) {
            fonts.add(font);
        } else {
            fonts.set(index, font);
        }
    }

    /** The index of an equal font, added at the end if there is none. */
    public int add(FontRecord font) {
        // The search uses FontRecord.equals, so equal fonts share the first index that holds one.
        int index = fonts.indexOf(font);
        if (index < 0) {
            index = fonts.size();
            fonts.add(font);
        }
        return index;
    }

    public int size() {
        return fonts.size();
    }
}
