package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.base.filter.ColorTables;
import com.tf.cvcalc.base.format.FormatConstants;

/**
 * Converts between the model's palette indexes and the indexed colours of the file formats
 * (BIFF colour indexes, which the {@code indexed} colours of SpreadsheetML are too).
 */
public final class ColorIndexConverter {

    private ColorIndexConverter() {
    }

    /** The file colour index of a model palette index (0–57). */
    public static int toIndexed(int index) {
        // No bounds check: an index outside the table throws ArrayIndexOutOfBoundsException.
        return ColorTables.BIFF_INDEXES[index];
    }

    /**
     * The model palette index of a file colour index: 8–63 are the palette, 0–7 repeat its
     * first eight colours, 64 and the font's automatic 0x7FFF are the automatic foreground,
     * 65 the automatic background; other values give the automatic foreground.
     */
    public static int toModelIndex(int indexed) {
        if (indexed >= 0 && indexed < 8) {
            // Shifts 0–7 onto 8–15, so 3 becomes 11 and reads palette entry 11 − 8 = 3, like 11
            // does.
            indexed += 8;
        }
        if (indexed >= 8 && indexed < 64) {
            return ColorTables.PALETTE_INDEXES[indexed - 8];
        }
        // Only 65 gives the background; 64, 0x7FFF, negatives and values above 65 all give the
        // foreground.
        return indexed == 65 ? FormatConstants.COLOR_AUTO_BACKGROUND
                : FormatConstants.COLOR_AUTO_FOREGROUND;
    }
}
