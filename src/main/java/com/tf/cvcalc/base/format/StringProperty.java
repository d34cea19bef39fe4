package com.tf.cvcalc.base.format;

/**
 * A property holding a text: a font name or a number format code.
 */
public class StringProperty extends FormatProperty {

    private final String value;

    /**
     * The value may be null; equals and hashCode go through Objects and accept it.
     */
    public StringProperty(byte type, String value) {
        super(type);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected Object value() {
        return value;
    }
}
