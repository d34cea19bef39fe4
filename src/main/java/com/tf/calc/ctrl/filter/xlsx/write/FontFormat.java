package com.tf.calc.ctrl.filter.xlsx.write;

import java.util.Objects;

/**
 * A font of styles.xml: the attributes a cell format's font is written with. Equal fonts share one
 * entry, whose position in the styles part's font list is the fontId of the cell formats using it.
 */
class FontFormat {

    final StylesPart owner;
    private final boolean bold;
    private final boolean italic;
    private final boolean strikeout;
    private final boolean subscript;
    private final boolean superscript;
    private final byte underline;
    private final double size;
    private final byte color;
    private final String name;

    /**
     * @param underline model underline code (0 none, 1 single, 2 double, 33/34 accounting)
     * @param size size in points, such as 10.5
     * @param color palette index of the colour (56 = automatic)
     */
    FontFormat(StylesPart owner, boolean bold, boolean italic, boolean strikeout, boolean subscript,
            boolean superscript, byte underline, double size, byte color, String name) {
        this.owner = owner;
        this.bold = bold;
        this.italic = italic;
        this.strikeout = strikeout;
        this.subscript = subscript;
        this.superscript = superscript;
        this.underline = underline;
        this.size = size;
        this.color = color;
        this.name = name;
    }

    boolean isBold() {
        return bold;
    }

    boolean isItalic() {
        return italic;
    }

    boolean isStrikeout() {
        return strikeout;
    }

    boolean isSubscript() {
        return subscript;
    }

    boolean isSuperscript() {
        return superscript;
    }

    byte getUnderline() {
        return underline;
    }

    /** The size in points as styles.xml writes it: "10", "10.5". */
    String getSize() {
        // BigDecimal.valueOf goes through Double.toString, so 10.0 gives "10.0".
        // stripTrailingZeros turns that into 1E+1, and toPlainString writes it back as "10". 10.5
        // stays "10.5".
        return java.math.BigDecimal.valueOf(size).stripTrailingZeros().toPlainString();
    }

    byte getColor() {
        return color;
    }

    String getName() {
        return name;
    }

    /** Equal when every attribute is; the owner is not compared. */
    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof, so equals(null) is false.
        if (!(o instanceof FontFormat)) {
            return false;
        }
        final FontFormat f = (FontFormat) o;
        // The sizes are compared with ==, so 10.5 and 10.50 are the same font.
        return bold == f.bold && italic == f.italic && strikeout == f.strikeout && subscript == f.subscript
                && superscript == f.superscript && underline == f.underline && size == f.size && color == f.color
                && Objects.equals(name, f.name);
    }

    @Override
    public int hashCode() {
        // Only part of the compared fields is hashed. Equal fonts still hash equally, because
        // every hashed field is also compared in equals.
        return Objects.hash(name, size, color, underline, bold, italic);
    }
}
