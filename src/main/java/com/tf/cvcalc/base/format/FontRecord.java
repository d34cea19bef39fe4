package com.tf.cvcalc.base.format;

import com.tf.cvcalc.base.util.UnitConverter;

import java.util.Objects;

/**
 * A font of the workbook's font table: name, height in twips (1/20 point), weight, italic,
 * strikeout, underline, colour (palette index), super- or subscript, pitch family and
 * character set, as a BIFF FONT record holds them.
 */
public class FontRecord implements FormatConstants {

    public static final short WEIGHT_NORMAL = 400;
    public static final short WEIGHT_BOLD = 700;

    private final String name;
    private final int height;
    private final short weight;
    private final boolean italic;
    private final boolean strikeout;
    private final byte underline;
    private final byte colorIndex;
    private final byte script;
    private final byte pitchFamily;
    private final byte charSet;

    /**
     * A font as the BIFF FONT reader has it: its size in points, and the underline and script
     * codes of {@link FormatConstants}; pitch family and character set are 0 (any, ANSI).
     */
    public FontRecord(String name, short size, byte colorIndex, boolean bold, boolean italic,
            byte underline, boolean strikeout, byte script) {
        // Points become twips, so 10 pt is stored as 200. Bold maps only to weight 400 or 700.
        this(name, size * UnitConverter.TWIPS_PER_POINT, bold ? WEIGHT_BOLD : WEIGHT_NORMAL, italic,
                strikeout, underline, colorIndex, script, (byte) 0, (byte) 0);
    }

    public FontRecord(String name, int height, short weight, boolean italic, boolean strikeout,
            byte underline, byte colorIndex, byte script, byte pitchFamily, byte charSet) {
        this.name = name;
        this.height = height;
        this.weight = weight;
        this.italic = italic;
        this.strikeout = strikeout;
        this.underline = underline;
        this.colorIndex = colorIndex;
        this.script = script;
        this.pitchFamily = pitchFamily;
        this.charSet = charSet;
    }

    /** The default font: Arial 10 pt, automatic colour. */
    static FontRecord getDefault() {
        // FontTable keeps this font at index 0.
        return new FontRecord("Arial", (short) 10, COLOR_AUTO_FOREGROUND, false, false,
                UNDERLINE_NONE, false, SCRIPT_NONE);
    }

    public String getName() {
        return name;
    }

    /** The size in whole points. */
    public int getSize() {
        // Integer division drops half points: 230 twips (11.5 pt) answers 11. getHeight gives the
        // exact size.
        return height / UnitConverter.TWIPS_PER_POINT;
    }

    /** The height in twips. */
    public int getHeight() {
        return height;
    }

    /** The weight, 100–1000: 400 normal, 700 bold. */
    public short getBoldWeight() {
        return weight;
    }

    public boolean isBold() {
        // Any weight from 700 up counts as bold, so 800 and 900 do too, and 600 does not.
        return weight >= WEIGHT_BOLD;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isStrikeout() {
        return strikeout;
    }

    /** One of the UNDERLINE_* codes. */
    public byte getUnderline() {
        return underline;
    }

    public byte getColorIndex() {
        return colorIndex;
    }

    /** One of the SCRIPT_* codes. */
    public byte getScript() {
        return script;
    }

    public boolean isSuperscript() {
        return script == SCRIPT_SUPER;
    }

    public boolean isSubscript() {
        return script == SCRIPT_SUB;
    }

    public byte getPitchFamily() {
        return pitchFamily;
    }

    public byte getCharSet() {
        return charSet;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontRecord)) {
            return false;
        }
        FontRecord f = (FontRecord) o;
        // Objects.equals lets a font without a name equal another font without one.
        return Objects.equals(f.name, name) && f.height == height && f.weight == weight
                && f.italic == italic && f.strikeout == strikeout && f.underline == underline
                && f.colorIndex == colorIndex && f.script == script
                && f.pitchFamily == pitchFamily && f.charSet == charSet;
    }

    @Override
    public int hashCode() {
        // Pitch family and character set are left out of the hash, though equals compares them.
        // Fonts that differ only there collide, which stays consistent with equals.
        return Objects.hash(name, height, weight, italic, strikeout, underline, colorIndex,
                script);
    }
}
