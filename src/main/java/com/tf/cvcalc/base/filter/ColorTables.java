package com.tf.cvcalc.base.filter;

/**
 * The colour tables between the model's palette indexes and BIFF colour indexes. The model
 * orders the 56 palette colours as a colour picker shows them (black first, white at 39, the
 * 16 chart colours last) and adds the automatic foreground (56) and background (57); BIFF
 * numbers the palette 8–63 and the system colours 64 and 65.
 */
public final class ColorTables {

    private ColorTables() {
    }

    /** The BIFF colour index of each model palette index, 0–57. */
    public static final int[] BIFF_INDEXES = {
            8, 60, 59, 58, 56, 18, 62, 63, 16, 53,
            19, 17, 21, 12, 54, 23, 10, 52, 50, 57,
            49, 48, 20, 55, 14, 51, 13, 11, 15, 40,
            61, 22, 45, 47, 43, 42, 41, 44, 46, 9,
            24, 25, 26, 27, 28, 29, 30, 31, 32, 33,
            34, 35, 36, 37, 38, 39, 64, 65 };

    /** The model palette index of each BIFF palette colour 8–63, in BIFF order. */
    public static final int[] PALETTE_INDEXES = new int[56];

    /** The default RGB of each BIFF palette colour 8–63, in BIFF order. */
    public static final int[] DEFAULT_COLORS = {
            0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
            0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
            0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
            0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
            0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
            0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
            0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333 };

    static {
        // This block must stay below BIFF_INDEXES, since static initialisers run in text order and
        // BIFF_INDEXES would still be null above it.
        for (int model = 0; model < 56; model++) {
            // Inverts BIFF_INDEXES for the 56 palette colours only. Model 56 and 57 (BIFF 64, 65)
            // would fall outside the array. Model 1 is BIFF 60, so entry 52 becomes 1.
            PALETTE_INDEXES[BIFF_INDEXES[model] - 8] = model;
        }
    }
}
