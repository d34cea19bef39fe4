package com.tf.cvcalc.doc.filter;

/**
 * Reads the colours of drawing (escher) records that refer to the workbook palette.
 */
public final class PaletteUtil {

    private PaletteUtil() {
    }

    /**
     * The model palette index of an escher palette colour, whose low 16 bits are a BIFF colour
     * index (the flag 0x08000000 marks such colours).
     */
    public static byte toPaletteIndex(int escherColor) {
        return (byte) ColorIndexConverter.toModelIndex(escherColor & 0xFFFF);
    }
}
