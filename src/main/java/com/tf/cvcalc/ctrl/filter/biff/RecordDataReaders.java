/*
 * Static helpers that read common value shapes from a RecordStream: colors, gradient fills and
 * stops, threshold values and length-prefixed formula bytes. A further helper maps an operator
 * code to a filter criterion. Each reader consumes its fields in a fixed order and leaves the
 * stream just past them. readValue passes formula bytes to readBytes, which hands them to the
 * stream's formula parser.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * Reader for basic type(String, Integer, double, Value...)
 */
public class RecordDataReaders implements com.tf.cvcalc.doc.DocumentConstants {
    public static final com.tf.cvcalc.base.util.ExtendedColor readColor(RecordStream reader) {
        // The field order here is int type, int value, double tint, unlike readFullColor.
        int type = reader.readInt();
        int value = reader.readInt();
        double tint = reader.readDouble();
        return new com.tf.cvcalc.base.util.ExtendedColor(type, value, tint);
    }

    public static final com.tf.cvcalc.base.util.ExtendedColor readFullColor(RecordStream reader) {
        int type = reader.readShort();
        // The tint is a 16-bit value widened to double, and 8 trailing bytes are skipped after the
        // color value.
        double tint = reader.readShort();
        int value = reader.readInt();
        reader.skip(8);
        return new com.tf.cvcalc.base.util.ExtendedColor(type, value, tint);
    }

    public static final com.tf.cvcalc.doc.ThresholdValue readValue(RecordStream reader) {
        int type = reader.readByte();
        byte[] value = null;
        int length = reader.readShort();
        double d = 0D;

        // Type 7 needs a nonzero length. Type 1 holds a double when the length is 0, else formula
        // bytes. Types 2 and 3 hold optional formula bytes, and types 4 and 5 hold optional
        // formula bytes followed by a double. Other types read nothing more and keep d at 0 and
        // value null.
        switch (type) {
            case 0x7:
                if (length == 0)
                    throw new IllegalStateException();
                value = readBytes(reader, length);
                break;
            case 0x1:
                if (length == 0)
                    d = reader.readDouble();
                else
                    value = readBytes(reader, length);
                break;
            case 0x2:
            case 0x3:
                if (length > 0)
                    value = readBytes(reader, length);
                break;
            case 0x4:
            case 0x5:
                if (length > 0)
                    value = readBytes(reader, length);
                d = reader.readDouble();
                break;
        }

        return new com.tf.cvcalc.doc.ThresholdValue(type, d, value);
    }

    public static final com.tf.cvcalc.base.format.GradientFill readGradientFill(RecordStream reader) {
        // Bit 0 clear means linear; the five doubles follow in the order degree, left, right, top,
        // bottom.
        boolean linear = (reader.readInt() & 0x1) == 0;
        double degree = reader.readDouble();
        double fillToLeft = reader.readDouble();
        double fillToRight = reader.readDouble();
        double fillToTop = reader.readDouble();
        double fillToBottom = reader.readDouble();
        return new com.tf.cvcalc.base.format.GradientFill(linear, degree, fillToLeft, fillToRight, fillToTop, fillToBottom);
    }

    public static final com.tf.cvcalc.base.format.GradientStop readGradientStop(RecordStream reader) {
        int colorType = reader.readShort();
        int colorValue = reader.readInt();
        double position = reader.readDouble();
        double tint = reader.readDouble();

        return new com.tf.cvcalc.base.format.GradientStop(new com.tf.cvcalc.base.util.ExtendedColor(colorType, colorValue, tint), position);
    }

    public static final byte[] readBytes(RecordStream reader, int len) {
        // A zero length returns null without moving the stream.
        if (len != 0) {
            byte[] data = new byte[len + 2];
            // The bytes are copied from the current position before skip advances past them;
            // System.arraycopy throws IndexOutOfBoundsException if fewer than len bytes remain.
            System.arraycopy(reader.getData(), reader.getPosition(), data, 2, len);
            reader.skip(len);

            // Prefixes the length as two little-endian bytes, e.g. len 300 gives 0x2C then 0x01,
            // so the parser receives a length-prefixed buffer.
            data[0] = (byte) (len & 0xff);
            data[1] = (byte) ((len >> 8) & 0xff);

            return reader.getFormulaParser().parse(data, 0, data.length);
        }

        return null;
    }

    /**
     * Only values[0] is read, and only for the listed operators; the default case builds a
     * DefaultCriterion without touching values.
     */
    public static final com.tf.cvcalc.doc.FilterCriterion createCriterion(int realOp, int[] values) {
        com.tf.cvcalc.doc.FilterCriterion newCriterion = null;

        switch (realOp) {
            case 5:
                // e.g. values[0] 0x0103 gives both flags true and bAsc 1, which comes from bits
                // 8-23.
                boolean gbits = (values[0] & 1) == 1;
                boolean griUsed = (values[0] & 2) >> 1 == 1;
                int bAsc = (values[0] & 0xffff00) >> 8;
                newCriterion = new com.tf.cvcalc.doc.FlagCriterion(gbits, griUsed, bAsc);
                break;
            case 8:
                // 2byte unsigned int
                int xopt = values[0] & 0xffff;
                newCriterion = new com.tf.cvcalc.doc.IndexCriterion(xopt);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                int v10opt = values[0] & 0xffff;
                newCriterion = new com.tf.cvcalc.doc.OptionCriterion(v10opt);
                break;
            case 25:
            case 26:
            case 29:
            case 30:
                int pqopt = values[0] & 0xffff;
                newCriterion = new com.tf.cvcalc.doc.ParameterCriterion(pqopt);
                break;
            default:
                newCriterion = new com.tf.cvcalc.doc.DefaultCriterion();
                break;
        }

        return newCriterion;
    }
}
