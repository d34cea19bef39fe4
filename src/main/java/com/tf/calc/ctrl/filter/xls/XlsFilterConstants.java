/*
 * Holds package-private byte tables for the XLS filter. The class is final and declares no
 * methods, so its only role is to supply these arrays to other code in the package. Each field is
 * a static final array: final fixes the reference but leaves the elements writable, so code that
 * reads them must not change them.
 */
package com.tf.calc.ctrl.filter.xls;

/**
 * common constants for filter.
 */
public final class XlsFilterConstants {

    /**
     * Twelve one-byte codes; any code that indexes into this table depends on their fixed order.
     */
    static final byte OPERATOR_CODES[] = { 5, 6, 7, 8, 42, 41, 44, 43, 23, 24, 25, 26 };

    /**
     * 16 bytes. DEFAULT_PROPS_3 and DEFAULT_PROPS_5 match it except in the third byte, which is 5
     * here and 16 and 32 there.
     */
    static final byte DEFAULT_PROPS_1[] = { 0, 6, 5, 0, -86, 31, -51, 7, -63, 0, 1, 0, 6, 4, 0, 0 };
    /**
     * 8 bytes, half the length of DEFAULT_PROPS_1. It differs from DEFAULT_PROPS_4 in the third
     * byte and in the fifth to seventh bytes.
     */
    static final byte DEFAULT_PROPS_2[] = { 0, 5, 5, 0, -24, 16, -52, 7 };
    static final byte DEFAULT_PROPS_3[] = { 0, 6, 16, 0, -86, 31, -51, 7, -63, 0, 1, 0, 6, 4, 0, 0 };
    static final byte DEFAULT_PROPS_4[] = { 0, 5, 16, 0, 70, 24, -51, 7 };
    /**
     * CELL_TEMPLATE_1 and _3 are 20 bytes long, and _2 and _4 are 16. Within each pair of the same
     * length, the arrays differ only in the fifth and sixth bytes.
     */
    static final byte CELL_TEMPLATE_1[] = { 0, 0, 0, 0, 1, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 };
    static final byte CELL_TEMPLATE_2[] = { 0, 0, 0, 0, 1, 0, 32, 0, -64, 32, 0, 0, 0, 0, 0, 0 };
    static final byte CELL_TEMPLATE_3[] = { 0, 0, 0, 0, -11, -1, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 };
    static final byte CELL_TEMPLATE_4[] = { 0, 0, 0, 0, -11, -1, 32, 0, -64, 32, 0, 0, 0, 0, 0, 0 };
    /**
     * 18 and 14 bytes. Negative literals are bytes with the high bit set, since Java bytes are
     * signed.
     */
    static final byte BORDER_TEMPLATE_1[] = { 0, 0, -11, -1, 16, 0, 0, -12, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 };
    static final byte BORDER_TEMPLATE_2[] = { 0, 0, -11, -1, 32, -12, -64, 32, 0, 0, 0, 0, 0, 0 };

    /**
     * Five rows of 20 bytes that differ only in the third byte.
     */
    static final byte SHEET_TEMPLATES[][] = {
            { 5, 0, 9, 0, -11, -1, 16, 0, 0, -8, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 },
            { 5, 0, 43, 0, -11, -1, 16, 0, 0, -8, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 },
            { 5, 0, 41, 0, -11, -1, 16, 0, 0, -8, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 },
            { 5, 0, 44, 0, -11, -1, 16, 0, 0, -8, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 },
            { 5, 0, 42, 0, -11, -1, 16, 0, 0, -8, 0, 0, 0, 0, 0, 0, 0, 0, -64, 32 } };

    /**
     * Five rows of 16 bytes. They differ only in the third byte, which takes the same five values
     * as in SHEET_TEMPLATES but in another order.
     */
    static final byte PATTERN_TEMPLATES[][] = {
            { 0, 0, 43, 0, -11, -1, 32, -8, -64, 32, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 41, 0, -11, -1, 32, -8, -64, 32, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 44, 0, -11, -1, 32, -8, -64, 32, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 42, 0, -11, -1, 32, -8, -64, 32, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 9, 0, -11, -1, 32, -8, -64, 32, 0, 0, 0, 0, 0, 0 } };

    /**
     * Six rows of four bytes. The first five rows step the first byte from 16 to 20, and the last
     * row has zeros where the others vary.
     */
    static final byte ALIGNMENT_TEMPLATES[][] = { { 16, -128, 5, -1 }, { 17, -128, 3, -1 }, { 18, -128, 6, -1 },
            { 19, -128, 4, -1 }, { 20, -128, 7, -1 }, { 0, -128, 0, -1 } };
    static final byte DEFAULT_PROPS_5[] = { 0, 6, 32, 0, -86, 31, -51, 7, -63, 0, 1, 0, 6, 4, 0, 0 };
    static final byte FONT_TEMPLATE[] = { 0, 0, 8, 0, -36, 38, -36, 0, -108, -74, -38, 0, 0, 0, 0, 0, 32, 28 };
}
