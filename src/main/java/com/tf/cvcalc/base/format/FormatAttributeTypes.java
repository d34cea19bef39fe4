package com.tf.cvcalc.base.format;

/**
 * The type codes of the format properties ({@link FormatProperty#getType()}): the attributes
 * a cell format or a differential format (conditional formats, auto filters) sets. Codes 0–44
 * are the ones the BIFF differential-format readers and writers use; the codes above 44 are
 * attributes that only a cell format (XF) has.
 */
public interface FormatAttributeTypes {

    byte PATTERN = 0;
    byte PATTERN_COLOR = 1;
    byte PATTERN_BACKGROUND = 2;
    byte GRADIENT = 3;
    byte GRADIENT_STOPS = 4;
    byte FONT_COLOR = 5;
    byte BORDER_TOP = 6;
    byte BORDER_BOTTOM = 7;
    byte BORDER_LEFT = 8;
    byte BORDER_RIGHT = 9;
    byte BORDER_DIAGONAL = 10;
    byte BORDER_VERTICAL = 11;
    byte BORDER_HORIZONTAL = 12;
    byte DIAGONAL_UP = 13;
    byte DIAGONAL_DOWN = 14;
    byte HORIZONTAL_ALIGNMENT = 15;
    byte VERTICAL_ALIGNMENT = 16;
    byte ROTATION = 17;
    byte INDENT = 18;
    byte READING_ORDER = 19;
    byte WRAP_TEXT = 20;
    byte JUSTIFY_LAST = 21;
    byte SHRINK_TO_FIT = 22;
    byte MERGE = 23;
    byte FONT_NAME = 24;
    byte FONT_WEIGHT = 25;
    byte UNDERLINE = 26;
    byte SCRIPT = 27;
    byte ITALIC = 28;
    byte STRIKEOUT = 29;
    byte OUTLINE = 30;
    byte SHADOW = 31;
    byte CONDENSE = 32;
    byte EXTEND = 33;
    byte CHARSET = 34;
    byte FONT_FAMILY = 35;
    byte FONT_HEIGHT = 36;
    byte FONT_SCHEME = 37;
    byte NUMBER_FORMAT_CODE = 38;
    /**
     * Codes 39 and 40 are not assigned. The values are the ones the BIFF differential-format
     * readers and writers use, so they must keep their numbers.
     */
    byte NUMBER_FORMAT = 41;
    byte RELATIVE_INDENT = 42;
    byte LOCKED = 43;
    byte HIDDEN = 44;
    /**
     * Codes from 45 up lie outside the 0–44 range of the differential formats.
     */
    byte FONT_INDEX = 45;
    byte QUOTE_PREFIX = 46;
    byte PIVOT_BUTTON = 47;
}
