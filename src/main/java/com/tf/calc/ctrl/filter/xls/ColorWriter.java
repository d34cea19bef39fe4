package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.util.ColorRef;

/**
 * Writes the colours of the extended format properties that {@link AutoFilterWriter} lists: a
 * palette colour as its BIFF index, an RGB colour as the bytes R, G, B, 0, other kinds (automatic,
 * theme) as their value.
 */
final class ColorWriter {

    private ColorWriter() {
    }

    /** A full colour of 16 bytes: the kind, a tint of 0, the value and 8 reserved bytes. */
    static void writeColor(XlsWriter writer, ColorRef color) {
        writer.writeShortValue(color.getType());
        writer.writeShortValue(0);
        writeValue(writer, color);
        writer.writeRepeatedByte(8, 0);
    }

    /** The colour of a gradient stop in 10 bytes: the kind, the value and 4 reserved bytes. */
    static void writeGradientColor(XlsWriter writer, ColorRef color) {
        writer.writeShortValue(color.getType());
        writeValue(writer, color);
        writer.writeRepeatedByte(4, 0);
    }

    private static void writeValue(XlsWriter writer, ColorRef color) {
        int value = color.getValue();
        if (color.getType() == ColorRef.INDEXED) {
            // A palette colour is written as its mapped BIFF index, not the model's.
            writer.writeInt(writer.getConverter().mapColorIndex(value));
        } else if (color.getType() == ColorRef.RGB) {
            // The model holds 0xRRGGBB. Swapping R and B makes the little-endian int come out as
            // R, G, B, 0; 0x112233 gives 11 22 33 00.
            writer.writeInt((value >> 16 & 0xFF) | (value & 0xFF00) | (value & 0xFF) << 16);
        } else {
            writer.writeInt(value);
        }
    }
}
