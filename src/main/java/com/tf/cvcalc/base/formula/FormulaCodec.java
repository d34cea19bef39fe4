package com.tf.cvcalc.base.formula;

/**
 * Reads constants from formula tokens (the model's BIFF8 form: a 2-byte token length, then the
 * tokens).
 */
public final class FormulaCodec {

    /** BIFF8 ptgErr. */
    private static final int PTG_ERR = 0x1C;

    private FormulaCodec() {
    }

    /**
     * The text of the error constant a formula consists of, as an error cell's formula tokens
     * hold it; an empty text when the tokens are no lone error constant.
     */
    public static char[] decode(byte[] tokens) {
        // Matches a token length of 2 (low byte 2, high byte 0), then ptgErr, then the code; bytes
        // after the fourth are not checked.
        if (tokens != null && tokens.length >= 4 && (tokens[0] & 0xFF) == 2 && tokens[1] == 0
                && tokens[2] == PTG_ERR) {
            // The code byte is signed, so a value above 0x7F arrives negative and matches no
            // error.
            String text = ErrorCodes.toText(tokens[3]);
            if (text != null) {
                return text.toCharArray();
            }
        }
        // Empty, never null, so callers can test the length alone.
        return new char[0];
    }
}
