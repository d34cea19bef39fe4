package com.tf.cvcalc.base.format;

import com.tf.cvcalc.base.util.ColorRef;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cell format (XF), or a differential format of a conditional format or an auto filter:
 * the set of format properties it gives, by type ({@link FormatAttributeTypes}). A cell
 * format made by the full constructor gives every attribute; a differential format, made
 * empty and filled with {@link #add}, only the ones it changes. The getters answer the
 * default cell format's value for an attribute the format does not give. Codes are those of
 * {@link FormatConstants}; colours are palette indexes.
 */
public class CellFormat implements CellFormatRecord, FormatAttributeTypes, FormatConstants {

    /**
     * Keyed by the type widened to int. The LinkedHashMap keeps insertion order, which
     * getProperties answers.
     */
    private final Map<Integer, FormatProperty> properties = new LinkedHashMap<>();
    /** The index in the workbook table the format was added to; -1 if none. */
    private int xfIndex = -1;

    /** An empty (differential) format. */
    public CellFormat() {
    }

    /**
     * A cell format with every attribute; the border styles and colours come top, bottom,
     * left, right, diagonal, and the diagonal flags are {@link #DIAG_DOWN} and
     * {@link #DIAG_UP}.
     */
    public CellFormat(short numberFormat, short fontIndex, int horizontal, int vertical,
            boolean wrap, byte indent, short rotation, boolean shrink, boolean merged,
            byte topStyle, byte topColor, byte bottomStyle, byte bottomColor, byte leftStyle,
            byte leftColor, byte rightStyle, byte rightColor, byte diagonalStyle,
            byte diagonalColor, byte diagonalFlags, byte backgroundColor, byte pattern,
            byte patternColor, boolean locked, boolean hidden, boolean quotePrefix,
            int readingOrder) {
        // The order of these adds is the order getProperties yields. Reordering them changes that
        // iteration order.
        add(new ShortProperty(NUMBER_FORMAT, numberFormat));
        add(new ShortProperty(FONT_INDEX, fontIndex));
        add(new NumberProperty(HORIZONTAL_ALIGNMENT, horizontal));
        add(new NumberProperty(VERTICAL_ALIGNMENT, vertical));
        add(new NumberProperty(READING_ORDER, readingOrder));
        add(flag(WRAP_TEXT, wrap));
        add(new ShortProperty(INDENT, indent));
        add(new NumberProperty(ROTATION, rotation));
        add(flag(SHRINK_TO_FIT, shrink));
        add(flag(MERGE, merged));
        add(border(BORDER_TOP, topColor, topStyle));
        add(border(BORDER_BOTTOM, bottomColor, bottomStyle));
        add(border(BORDER_LEFT, leftColor, leftStyle));
        add(border(BORDER_RIGHT, rightColor, rightStyle));
        add(border(BORDER_DIAGONAL, diagonalColor, diagonalStyle));
        // The diagonal flags byte is split into two flags. Flags DIAG_DOWN | DIAG_UP set both to
        // 1, and getDiagonalDirection joins them again.
        add(flag(DIAGONAL_DOWN, (diagonalFlags & DIAG_DOWN) != 0));
        add(flag(DIAGONAL_UP, (diagonalFlags & DIAG_UP) != 0));
        add(new NumberProperty(PATTERN, pattern));
        add(new ColorProperty(PATTERN_COLOR, indexed(patternColor)));
        add(new ColorProperty(PATTERN_BACKGROUND, indexed(backgroundColor)));
        add(flag(LOCKED, locked));
        add(flag(HIDDEN, hidden));
        add(flag(QUOTE_PREFIX, quotePrefix));
    }

    /**
     * The model's default cell format: General, font 0, general horizontal and centred
     * vertical alignment, no borders, no fill with the automatic colours, locked.
     */
    public static CellFormat getDefault() {
        return new CellFormat((short) 0, (short) 0, H_GENERAL, V_CENTER, false, (byte) 0,
                (short) 0, false, false, BORDER_NONE, COLOR_AUTO_FOREGROUND, BORDER_NONE,
                COLOR_AUTO_FOREGROUND, BORDER_NONE, COLOR_AUTO_FOREGROUND, BORDER_NONE,
                COLOR_AUTO_FOREGROUND, BORDER_NONE, COLOR_AUTO_FOREGROUND, (byte) 0,
                COLOR_AUTO_BACKGROUND, PATTERN_NONE, COLOR_AUTO_FOREGROUND, true, false, false,
                0);
    }

    /**
     * The shared fallback of every getter. getDefault answers a fresh instance on each call, so
     * changing that one leaves this one as it is.
     */
    private static final CellFormat DEFAULT = getDefault();

    private static ColorRef indexed(byte color) {
        return new ColorRef(ColorRef.INDEXED, color);
    }

    private static NumberProperty flag(byte type, boolean value) {
        return new NumberProperty(type, value ? 1 : 0);
    }

    private static BorderProperty border(byte type, byte color, byte style) {
        return new BorderProperty(type, indexed(color), style);
    }

    // ------------------------------------------------------------ properties

    /** Sets the property, replacing one of the same type. */
    public void add(FormatProperty property) {
        properties.put(property.getType(), property);
    }

    /** The property of the type the format gives, or null. */
    public FormatProperty get(byte type) {
        // The cast to int is required: a Byte key would never equal the Integer keys stored by
        // add.
        return properties.get((int) type);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** The properties the format gives, in the order they were set. */
    public Iterator<FormatProperty> getProperties() {
        // Unmodifiable, so remove on this iterator throws instead of changing the format.
        return Collections.unmodifiableCollection(properties.values()).iterator();
    }

    private int number(byte type) {
        FormatProperty p = properties.get((int) type);
        if (p == null) {
            // DEFAULT answers 0 instead of asking itself, which would recurse without end. So
            // PIVOT_BUTTON, which the default never gives, reads as 0.
            return this == DEFAULT ? 0 : DEFAULT.number(type);
        }
        // ShortProperty and NumberProperty both widen to int here.
        return p instanceof ShortProperty ? ((ShortProperty) p).getValue()
                : ((NumberProperty) p).getValue();
    }

    private ColorProperty color(byte type) {
        FormatProperty p = properties.get((int) type);
        // A type this format lacks takes the default format's colour.
        return p != null ? (ColorProperty) p : DEFAULT.color(type);
    }

    private byte borderStyle(byte type) {
        return ((BorderProperty) color(type)).getStyle();
    }

    // ------------------------------------------------------------ cell format getters

    /** The index in the workbook's cell-format table; -1 for a format not in it. */
    public int getXfIndex() {
        return xfIndex;
    }

    /**
     * Set by CellFormatTable when it stores the format at an index.
     */
    void setXfIndex(int xfIndex) {
        this.xfIndex = xfIndex;
    }

    /** The id of the number format in the workbook's number-format table. */
    public short getNumberFormatIndex() {
        return (short) number(NUMBER_FORMAT);
    }

    public short getFontIndex() {
        return (short) number(FONT_INDEX);
    }

    /** Whether the format gives a font of its own, not the default font 0. */
    public boolean isApplyFont() {
        // Font 0 counts as not applied, even when a differential format sets it on purpose.
        return getFontIndex() != 0;
    }

    /** One of the H_* codes. */
    public int getHorizontalAlignment() {
        return number(HORIZONTAL_ALIGNMENT);
    }

    /** One of the V_* codes. */
    public int getVerticalAlignment() {
        return number(VERTICAL_ALIGNMENT);
    }

    /** The reading order: 0 (by context), {@link #READING_LTR} or {@link #READING_RTL}. */
    public int getTextDirection() {
        return number(READING_ORDER);
    }

    /** The horizontal and vertical alignment and the reading order as one word of flags. */
    public int getAlignFlags() {
        // The OR keeps the three parts apart only if the H_*, V_* and reading-order codes occupy
        // separate bits.
        return getHorizontalAlignment() | getVerticalAlignment() | getTextDirection();
    }

    public int getIndent() {
        return number(INDENT);
    }

    /**
     * The text rotation: 0–90 degrees counterclockwise, 91–180 for 1–90 degrees clockwise,
     * {@link #ROTATION_STACKED} for vertical text.
     */
    public int getRotation() {
        return number(ROTATION);
    }

    public boolean isWrapText() {
        return number(WRAP_TEXT) != 0;
    }

    public boolean isShrinkToFit() {
        return number(SHRINK_TO_FIT) != 0;
    }

    public boolean isMerged() {
        return number(MERGE) != 0;
    }

    public boolean isLocked() {
        return number(LOCKED) != 0;
    }

    public boolean isHidden() {
        return number(HIDDEN) != 0;
    }

    /** Whether text typed into the cell keeps a leading apostrophe (forced text). */
    public boolean isQuotePrefix() {
        return number(QUOTE_PREFIX) != 0;
    }

    /**
     * The full constructor never adds PIVOT_BUTTON, so this is false until setPivotButton is
     * called.
     */
    public boolean isPivotButton() {
        return number(PIVOT_BUTTON) != 0;
    }

    public void setPivotButton(boolean pivotButton) {
        add(flag(PIVOT_BUTTON, pivotButton));
    }

    public byte getLeftBorder() {
        return borderStyle(BORDER_LEFT);
    }

    public byte getRightBorder() {
        return borderStyle(BORDER_RIGHT);
    }

    public byte getTopBorder() {
        return borderStyle(BORDER_TOP);
    }

    public byte getBottomBorder() {
        return borderStyle(BORDER_BOTTOM);
    }

    public byte getDiagonalBorder() {
        return borderStyle(BORDER_DIAGONAL);
    }

    public byte getLeftBorderColor() {
        return color(BORDER_LEFT).getColorIndex();
    }

    public byte getRightBorderColor() {
        return color(BORDER_RIGHT).getColorIndex();
    }

    public byte getTopBorderColor() {
        return color(BORDER_TOP).getColorIndex();
    }

    public byte getBottomBorderColor() {
        return color(BORDER_BOTTOM).getColorIndex();
    }

    public byte getDiagonalBorderColor() {
        return color(BORDER_DIAGONAL).getColorIndex();
    }

    /** The diagonal lines drawn: {@link #DIAG_DOWN}, {@link #DIAG_UP}, both or none. */
    public byte getDiagonalDirection() {
        return (byte) ((number(DIAGONAL_DOWN) != 0 ? DIAG_DOWN : 0)
                | (number(DIAGONAL_UP) != 0 ? DIAG_UP : 0));
    }

    /** The fill pattern, one of the PATTERN_* codes. */
    public byte getFillPattern() {
        // The pattern is stored as an int and cut to a byte.
        return (byte) number(PATTERN);
    }

    /** The foreground colour of the fill: the colour of a solid fill. */
    public byte getPatternColor() {
        return color(PATTERN_COLOR).getColorIndex();
    }

    /** The background colour of the fill, under its pattern. */
    public byte getPatternBackgroundColor() {
        return color(PATTERN_BACKGROUND).getColorIndex();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash follow the properties only, not xfIndex. Changing a format after
        // CellFormatTable keys it by value loses its entry there.
        return o instanceof CellFormat && ((CellFormat) o).properties.equals(properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
