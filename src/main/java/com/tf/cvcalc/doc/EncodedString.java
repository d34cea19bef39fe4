package com.tf.cvcalc.doc;

/**
 * A string read from a file together with the bytes it was read from.
 */
public class EncodedString {

    private final String text;
    /**
     * Held as passed, not copied, so changes to the array show through getBytes.
     */
    private final byte[] bytes;

    public EncodedString(String text, byte[] bytes) {
        this.text = text;
        this.bytes = bytes;
    }

    public String getString() {
        return text;
    }

    /** The characters as the file holds them (8-bit or UTF-16LE). */
    public byte[] getBytes() {
        return bytes;
    }
}
