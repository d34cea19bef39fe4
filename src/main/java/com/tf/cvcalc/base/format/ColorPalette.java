package com.tf.cvcalc.base.format;

import com.tf.cvcalc.base.filter.ColorTables;

import java.awt.Color;

/**
 * The workbook's colour palette, by model palette index: the 56 palette colours (the BIFF8
 * defaults until a file changes them) and the automatic foreground (56, black) and
 * background (57, white). Colours are answered as opaque ARGB.
 */
public class ColorPalette {

    private static final int SIZE = 58;
    private final int[] colors = new int[SIZE];
    /**
     * Stays true once set, even if a colour is later set back to its default.
     */
    private boolean modified;

    public ColorPalette() {
        for (int i = 0; i < 56; i++) {
            // PALETTE_INDEXES is in BIFF order, so i is BIFF index i + 8. BIFF 8 (0x000000) lands
            // at model index 0.
            colors[ColorTables.PALETTE_INDEXES[i]] = ColorTables.DEFAULT_COLORS[i];
        }
        colors[FormatConstants.COLOR_AUTO_FOREGROUND] = 0x000000;
        colors[FormatConstants.COLOR_AUTO_BACKGROUND] = 0xFFFFFF;
    }

    /** The colour of the palette index as 0xFFRRGGBB; an unknown index gives black. */
    public int getColor(int index) {
        // Alpha is always forced to opaque. Index -1 or 58 gives 0xFF000000.
        return 0xFF000000 | (index >= 0 && index < SIZE ? colors[index] : 0);
    }

    /** Changes a palette colour (0–55) to the RGB value. */
    public void setColor(int index, int rgb) {
        // Only the low 24 bits count, so alpha in rgb is ignored. Setting the colour already held
        // leaves modified unchanged.
        if (colors[index] != (rgb & 0xFFFFFF)) {
            colors[index] = rgb & 0xFFFFFF;
            modified = true;
        }
    }

    /** Whether a colour differs from the default palette. */
    public boolean isModified() {
        return modified;
    }

    /** The index of the palette colour (0–55) nearest to the colour. */
    public int findColorIndex(Color color) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        // Searches model indexes 0–55 only, leaving out the automatic colours. The test is strict,
        // so the lowest index wins a tie. Pure red finds the index holding 0xFF0000 at distance 0.
        for (int i = 0; i < 56; i++) {
            int dr = ((colors[i] >> 16) & 0xFF) - color.getRed();
            int dg = ((colors[i] >> 8) & 0xFF) - color.getGreen();
            int db = (colors[i] & 0xFF) - color.getBlue();
            long distance = (long) dr * dr + (long) dg * dg + (long) db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }
}
