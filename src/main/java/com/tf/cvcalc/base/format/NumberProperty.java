package com.tf.cvcalc.base.format;

/**
 * A property holding a number: a code (alignment, pattern, reading order), a flag (0 or 1) or
 * a measure (rotation, font height in twips).
 */
public class NumberProperty extends FormatProperty {

    /**
     * An int, not a short, since alignment words use bits up to the sign bit.
     */
    private final int value;

    public NumberProperty(byte type, int value) {
        super(type);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected Object value() {
        return value;
    }
}
