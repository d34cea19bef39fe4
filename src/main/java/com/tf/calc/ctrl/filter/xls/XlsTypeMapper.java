/*
 * Converts cell-format model codes into field values for the XF writer, in either the BIFF8 layout
 * or the other one chosen at construction. Most lookups return the position of a code in an
 * inherited code array. They differ in what an unmatched code yields: the code itself for borders
 * and fills, and 0 or -1 for the rest. Colour indices instead go through a fixed 58-entry table,
 * and three methods pass a value through or widen it unchanged.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.filter.BaseTypeMapper;

public class XlsTypeMapper extends BaseTypeMapper {
    private boolean biff8;

    public XlsTypeMapper(boolean biff8) {
        this.biff8 = biff8;
    }

    public boolean isBiff8() {
        return biff8;
    }

    /**
     * 0 maps to 15, and any other value is shifted up by 20, so 3 becomes 23.
     */
    protected short toXfIndex(short value) {
        short result;
        if (value == 0) {
            result = 0x000F;
        } else {
            result = (short) (value + 0x0014);
        }
        return result;
    }

    protected short convertShort(short value) {
        return value;
    }

    protected short keepShortCopy(short value) {
        return value;
    }

    /**
     * Widening keeps the sign, so byte -1 becomes short -1.
     */
    protected short byteToShort(byte value) {
        return (short) value;
    }

    /**
     * In BIFF8 mode, codes 57 and 49 fold to 25, and codes 58, 66, 50 and 42 fold to 33, before
     * the lookup; the result is the code's position in borderStyleCodes, and an unmatched code
     * comes back unchanged.
     */
    protected short mapBorderStyle(int index) {
        if (isBiff8()) {
            if (index == 57 || index == 49) {
                index = 25;
            }
            if (index == 58 || index == 66 || index == 50 || index == 42) {
                index = 33;
            }
        }
        for (int j = 0; j < borderStyleCodes.length; j++) {
            if (index == borderStyleCodes[j]) {
                return (short) j;
            }
        }
        return (short) index;
    }

    /**
     * Unmatched codes are returned as they are, not as 0.
     */
    protected short mapFillPattern(int index) {
        for (int j = 0; j < patternCodes.length; j++) {
            if (index == patternCodes[j]) {
                return (short) j;
            }
        }
        return (short) index;
    }

    /**
     * Unmatched codes fall back to 0, as in the vertical alignment and underline lookups.
     */
    protected short mapHorizontalAlignment(int index) {
        for (int j = 0; j < horizontalAlignCodes.length; j++) {
            if (index == horizontalAlignCodes[j]) {
                return (short) j;
            }
        }
        return (short) 0;
    }

    protected short mapVerticalAlignment(int index) {
        for (int j = 0; j < verticalAlignCodes.length; j++) {
            if (index == verticalAlignCodes[j]) {
                return (short) j;
            }
        }
        return (short) 0;
    }

    protected short mapUnderline(int index) {
        for (int j = 0; j < underlineCodes.length; j++) {
            if (index == underlineCodes[j]) {
                return (short) j;
            }
        }
        return (short) 0;
    }

    /**
     * Returns the match position minus one, so an input of 0, no match and a match at position 0
     * all give -1, while a match at position 3 gives 2.
     */
    protected short mapCellStyleIndex(int index) {
        short result;
        if (index == 0) {
            result = (short) -1;
        } else {
            result = (short) -1;
            for (int j = 0; j < colorIndexCodes.length; j++) {
                if (index == colorIndexCodes[j]) {
                    result = (short) (j - 1);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same lookup without the minus one; no match gives 0.
     */
    protected short mapStyleIndex(int index) {
        for (int j = 0; j < colorIndexCodes.length; j++) {
            if (index == colorIndexCodes[j]) {
                return (short) j;
            }
        }
        return (short) 0;
    }

    /**
     * Indexed by the model colour code; valid inputs are 0 to 57, and any other input makes
     * mapColorIndex throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] colorIndexTable = {
            8, 60, 59, 58, 56, 18, 62, 63, 16, 53,
            19, 17, 21, 12, 54, 23, 10, 52, 50, 57, 49, 48,
            20, 55, 14, 51, 13, 11, 15, 40, 61, 22, 45, 47,
            43, 42, 41, 44, 46, 9, 24, 25, 26, 27, 28, 29, 30,
            31, 32, 33, 34, 35, 36, 37, 38, 39, 64, 65  };

    protected short mapColorIndex(int index) {
        return (short) colorIndexTable[index];
    }

    /**
     * Codes 2 and 5 map to 2; every other code maps to 9.
     */
    protected short mapAxisType(int index) {
        return index == 2 || index == 5 ? (short) 2 : (short) 9;
    }
}
