package com.tf.cvcalc.doc.chart.rec;

import java.util.Arrays;

/**
 * A link of a series or a text to its data (BIFF8 BRAI record, 0x1051): which data it gives, how
 * the data is given, the number format and the formula of a reference.
 */
public class FormulaRecord extends ChartRecord {

    public static final int SID = 0x1051;
    /** The data a link gives: a series name or text, values, categories, bubble sizes. */
    public static final int NAME = 0, VALUES = 1, CATEGORIES = 2, BUBBLES = 3;
    /**
     * The value of byte 1 for data given by a reference to cells.
     */
    private static final int REFERENCE = 2;

    public FormulaRecord(byte[] data) {
        super(SID, data, 8);
    }

    /** What the link gives: {@link #NAME}, {@link #VALUES}, {@link #CATEGORIES}, {@link #BUBBLES}. */
    public int getLinkType() {
        return u8(0);
    }

    /**
     * The formula of the referenced cells in the model's BIFF8 token form, or null if the data is
     * not given by a reference (it is automatic or a literal text).
     */
    public byte[] getFormulaBytes() {
        int size = u16(6);
        // The length check keeps the copy inside the body: size 7 needs at least 15 bytes.
        if (u8(1) != REFERENCE || size == 0 || data.length < 8 + size) {
            return null;
        }
        // Starts at 6, so the 2-byte length comes with the tokens: size 7 gives 9 bytes.
        return Arrays.copyOfRange(data, 6, 8 + size);
    }

    /** The index of the number format of the data in the workbook's format table. */
    public short getFormatIndex() {
        return s16(4);
    }
}
