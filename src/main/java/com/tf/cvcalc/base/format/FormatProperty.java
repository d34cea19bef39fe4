package com.tf.cvcalc.base.format;

import java.util.Objects;

/**
 * One attribute a format sets: its type ({@link FormatAttributeTypes}) and its value. Two
 * properties are equal when they are of the same class and type and hold equal values.
 */
public abstract class FormatProperty {

    private final byte type;

    protected FormatProperty(byte type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The value, for equality. */
    protected abstract Object value();

    @Override
    public boolean equals(Object o) {
        // Exact classes are compared, not instanceof, so equality stays symmetric between
        // subclasses.
        return o != null && o.getClass() == getClass() && ((FormatProperty) o).type == type
                && Objects.equals(((FormatProperty) o).value(), value());
    }

    @Override
    public int hashCode() {
        // Agrees with equals; a null value hashes as 0.
        return type * 31 + Objects.hashCode(value());
    }
}
