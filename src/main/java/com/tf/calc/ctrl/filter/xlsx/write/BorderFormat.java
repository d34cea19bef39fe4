package com.tf.calc.ctrl.filter.xlsx.write;

import java.util.Arrays;

/**
 * A border of styles.xml: the line styles and colours of the four sides and the diagonal, and the
 * diagonal direction flags (1 down, 2 up). Equal borders share one entry, whose position in the
 * styles part's border list is the borderId of the cell formats using it. Styles are model border
 * codes, colours palette indexes.
 */
class BorderFormat {

    /**
     * Indexes into the styles and colors arrays; the constructor fills both arrays in this same
     * order.
     */
    private static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3, DIAGONAL = 4;

    final StylesPart owner;
    private final byte[] styles;
    private final byte[] colors;
    private final byte diagonalType;

    BorderFormat(StylesPart owner, byte leftStyle, byte rightStyle, byte topStyle, byte bottomStyle,
            byte leftColor, byte rightColor, byte topColor, byte bottomColor, byte diagonalStyle,
            byte diagonalColor, byte diagonalType) {
        this.owner = owner;
        // The order is part of equality, since equals and hashCode compare the arrays element by
        // element.
        this.styles = new byte[] {leftStyle, rightStyle, topStyle, bottomStyle, diagonalStyle};
        this.colors = new byte[] {leftColor, rightColor, topColor, bottomColor, diagonalColor};
        this.diagonalType = diagonalType;
    }

    static byte getLeftStyle(BorderFormat b) {
        return b.styles[LEFT];
    }

    static byte getRightStyle(BorderFormat b) {
        return b.styles[RIGHT];
    }

    static byte getTopStyle(BorderFormat b) {
        return b.styles[TOP];
    }

    static byte getBottomStyle(BorderFormat b) {
        return b.styles[BOTTOM];
    }

    static byte getDiagonalStyle(BorderFormat b) {
        return b.styles[DIAGONAL];
    }

    static byte getLeftColor(BorderFormat b) {
        return b.colors[LEFT];
    }

    static byte getRightColor(BorderFormat b) {
        return b.colors[RIGHT];
    }

    static byte getTopColor(BorderFormat b) {
        return b.colors[TOP];
    }

    static byte getBottomColor(BorderFormat b) {
        return b.colors[BOTTOM];
    }

    static byte getDiagonalColor(BorderFormat b) {
        return b.colors[DIAGONAL];
    }

    static byte getDiagonalType(BorderFormat b) {
        return b.diagonalType;
    }

    /**
     * Equal when the styles and the diagonal flags are, and the colours of the sides that have a
     * line; the colour of a side without a line is not written, so it does not count.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BorderFormat)) {
            return false;
        }
        final BorderFormat b = (BorderFormat) o;
        if (!Arrays.equals(styles, b.styles) || diagonalType != b.diagonalType) {
            return false;
        }
        for (int i = 0; i < styles.length; i++) {
            // A style of 0 is a side without a line, so borders that differ only in that side's
            // colour are equal and share one entry.
            if (styles[i] != 0 && colors[i] != b.colors[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Colours are left out because equal borders may differ in the colour of a side without a
        // line, and equal objects must hash alike.
        return Arrays.hashCode(styles) * 31 + diagonalType;
    }
}
