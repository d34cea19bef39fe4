package com.tf.cvcalc.base.format;

/**
 * A pattern fill as a value: the pattern ({@link FormatConstants} PATTERN_* codes) and its
 * background and foreground (pattern) colours as palette indexes.
 */
public class Fill {

    /**
     * Bytes are signed, so palette indexes above 127 are held as negative values.
     */
    private final byte backgroundColor;
    private final byte pattern;
    private final byte foregroundColor;

    public Fill(byte backgroundColor, byte pattern, byte foregroundColor) {
        this.backgroundColor = backgroundColor;
        this.pattern = pattern;
        this.foregroundColor = foregroundColor;
    }

    public byte getPattern() {
        return pattern;
    }

    public byte getForegroundColor() {
        return foregroundColor;
    }

    public byte getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Fill && ((Fill) o).pattern == pattern
                && ((Fill) o).foregroundColor == foregroundColor
                && ((Fill) o).backgroundColor == backgroundColor;
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, so equal fills share a hash.
        return (pattern * 31 + foregroundColor) * 31 + backgroundColor;
    }
}
