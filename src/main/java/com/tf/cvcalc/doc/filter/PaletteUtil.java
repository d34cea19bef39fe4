package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.base.format.FormatConstants;

/**
 * Reads the colours of drawing (escher) records that refer to the workbook palette.
 */
public final class PaletteUtil {

    private PaletteUtil() {
    }

    /**
     * The model palette index of an escher palette colour, whose low 16 bits are a BIFF colour
     * index (the flag 0x08000000 marks such colours). The system colour 0x50, the background of
     * tooltips and notes, is taken as the automatic background.
     */
    public static byte toPaletteIndex(int escherColor) {
        // Keeps the low 16 bits, dropping the flag: 0x08000010 gives index 0x10.
        int index = escherColor & 0xFFFF;
        // 0x50 is checked first because toModelIndex would give it the automatic foreground.
        return (byte) (index == 0x50 ? FormatConstants.COLOR_AUTO_BACKGROUND : ColorIndexConverter.toModelIndex(index));
    }
}
