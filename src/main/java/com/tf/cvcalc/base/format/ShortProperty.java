package com.tf.cvcalc.base.format;

/**
 * A property holding a 16-bit value: an index (number format, font) or a font attribute
 * (weight, underline, script), or an indent.
 */
public class ShortProperty extends FormatProperty {

    private final short value;

    public ShortProperty(byte type, short value) {
        super(type);
        this.value = value;
    }

    /**
     * Signed: an index above 32767 reads back negative unless masked with 0xFFFF.
     */
    public short getValue() {
        return value;
    }

    @Override
    protected Object value() {
        return value;
    }
}
