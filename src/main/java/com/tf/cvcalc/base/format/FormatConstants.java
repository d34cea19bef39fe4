package com.tf.cvcalc.base.format;

/**
 * The codes of the cell-format model, shared by every filter: alignment and reading order are
 * flags of one alignment word, border styles are a dash kind times 8 plus a weight (1 thin,
 * 2 medium, 3 thick), colours are indexes of the workbook palette ({@link ColorPalette}).
 * The BIFF codes map onto them through {@code base.filter.BaseTypeMapper} and
 * {@code base.filter.ColorTables}.
 */
public interface FormatConstants {

    /**
     * Horizontal alignment flags take bits 23 to 29 of the alignment word; general alignment is
     * none of them set.
     */
    int H_GENERAL = 0;
    int H_LEFT = 0x800000;
    int H_CENTER = 0x1000000;
    int H_RIGHT = 0x2000000;
    int H_FILL = 0x4000000;
    int H_JUSTIFY = 0x8000000;
    int H_CENTER_ACROSS = 0x10000000;
    int H_DISTRIBUTED = 0x20000000;

    /**
     * Vertical alignment flags take bits 19 to 22; top alignment is none of them set.
     */
    int V_TOP = 0;
    int V_CENTER = 0x80000;
    int V_BOTTOM = 0x100000;
    int V_JUSTIFY = 0x200000;
    int V_DISTRIBUTED = 0x400000;

    /** Reading order: by context (0), left to right, right to left. */
    int READING_LTR = 0x2000;
    /**
     * Right to left is the sign bit, so a word with it set is negative; test it with a mask, not
     * with a comparison against zero.
     */
    int READING_RTL = Integer.MIN_VALUE;

    /**
     * Each style is a dash kind times 8 plus a weight: 42 is kind 5 with weight 2 (medium), 10 is
     * kind 1 with weight 2.
     */
    byte BORDER_NONE = 0;
    byte BORDER_THIN = 1;
    byte BORDER_MEDIUM = 2;
    byte BORDER_THICK = 3;
    byte BORDER_DOUBLE = 10;
    byte BORDER_HAIR = 17;
    byte BORDER_DOTTED = 25;
    byte BORDER_DASHED = 33;
    byte BORDER_MEDIUM_DASHED = 42;
    byte BORDER_DASH_DOT = 49;
    byte BORDER_MEDIUM_DASH_DOT = 50;
    byte BORDER_DASH_DOT_DOT = 57;
    byte BORDER_MEDIUM_DASH_DOT_DOT = 58;
    byte BORDER_SLANTED_DASH_DOT = 66;

    /** Diagonal border direction flags: top-left to bottom-right, bottom-left to top-right. */
    byte DIAG_DOWN = 1;
    byte DIAG_UP = 2;

    byte PATTERN_NONE = 0;
    byte PATTERN_SOLID = 1;
    byte PATTERN_GRAY125 = 18;

    /** Palette indexes of the automatic (system) foreground and background colours. */
    byte COLOR_AUTO_FOREGROUND = 56;
    byte COLOR_AUTO_BACKGROUND = 57;
    /** The palette index of black, the first of the 56 palette colours. */
    byte COLOR_BLACK = 0;

    byte UNDERLINE_NONE = 0;
    byte UNDERLINE_SINGLE = 1;
    byte UNDERLINE_DOUBLE = 2;
    byte UNDERLINE_SINGLE_ACCOUNTING = 33;
    byte UNDERLINE_DOUBLE_ACCOUNTING = 34;

    byte SCRIPT_NONE = 0;
    byte SCRIPT_SUPER = 1;
    byte SCRIPT_SUB = 2;

    /** Rotation value of vertically stacked text. */
    int ROTATION_STACKED = 255;
}
