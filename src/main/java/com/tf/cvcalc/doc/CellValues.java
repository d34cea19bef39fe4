package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.util.Cell;

/**
 * The 8-byte result of a BIFF FORMULA record: a number's bits, or 0xFFFF in the top two bytes
 * with the type in the low byte (0 a string that a STRING record follows, 1 a boolean, 2 an
 * error, 3 an empty string) and the value in byte 2.
 */
public final class CellValues {

    private CellValues() {
    }

    /**
     * The cell type of the result ({@link Cell#TYPE_NUMBER} ...); {@link Cell#TYPE_STRING} only
     * for a string that a STRING record follows, {@link Cell#TYPE_BLANK} for an empty string.
     */
    public static byte typeOf(long result) {
        // The unsigned shift leaves just the top 16 bits; any other pattern there is the bits of a
        // double.
        if ((result >>> 48) != 0xFFFF) {
            return Cell.TYPE_NUMBER;
        }
        switch ((int) (result & 0xFF)) {
            case 0:
                return Cell.TYPE_STRING;
            case 1:
                return Cell.TYPE_BOOLEAN;
            case 2:
                return Cell.TYPE_ERROR;
            default:
                // Type 3 and any unknown type both give a blank cell.
                return Cell.TYPE_BLANK;
        }
    }

    /** The value byte of a boolean or error result. */
    public static int valueOf(long result) {
        // Byte 2 is bits 16 to 23.
        return (int) ((result >> 16) & 0xFF);
    }
}
