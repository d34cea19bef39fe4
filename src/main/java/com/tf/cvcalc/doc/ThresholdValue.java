package com.tf.cvcalc.doc;

/**
 * A value object of a conditional format (a threshold of a colour scale, icon set or data bar, or
 * a text filter item): its type (1 number, 2 lowest, 3 highest, 4 percent, 5 percentile, 7
 * formula), a number and a formula. The formula keeps the 2-byte length header of the record.
 */
public class ThresholdValue {

    private final int type;
    private final double value;
    private final byte[] formula;

    public ThresholdValue(int type, double value, byte[] formula) {
        this.type = type;
        this.value = value;
        this.formula = formula;
    }

    public int getType() {
        return type;
    }

    /** The formula tokens with their length header, or null. */
    public byte[] getFormula() {
        return formula;
    }

    /** The number as the 8 little-endian bytes of an IEEE double. */
    public byte[] getData() {
        // doubleToLongBits folds every NaN to a single bit pattern, so the NaN payload is not
        // kept.
        long bits = Double.doubleToLongBits(value);
        byte[] data = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i holds bits 8i to 8i+7, lowest first: 1.0 has bits 0x3FF0000000000000 and
            // gives 00 00 00 00 00 00 F0 3F.
            data[i] = (byte) (bits >>> (8 * i));
        }
        return data;
    }
}
