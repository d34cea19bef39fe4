package com.tf.cvcalc.doc;

/**
 * A formula read from a BIFF record: its tokens in the model's form (a 2-byte token length,
 * the BIFF8 tokens, the data of array constants).
 */
public class Formula {

    private final byte[] tokens;

    public Formula(byte[] tokens) {
        // Held as passed, not copied. The first two bytes give the token length.
        this.tokens = tokens;
    }

    public byte[] getTokens() {
        return tokens;
    }
}
