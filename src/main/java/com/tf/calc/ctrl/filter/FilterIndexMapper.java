/*
 * Converts integer codes into short values for cell, style, chart and border data. Some methods
 * clamp or shift the input arithmetically, lookupCode reads the fixed codeTable by position, and
 * the find methods search arrays inherited from BaseTypeMapper and return the matching position.
 * The methods share no mutable state and can be called in any order.
 */
package com.tf.calc.ctrl.filter;

import com.tf.cvcalc.base.filter.BaseTypeMapper;

/**
 * The FilterIndexMapper Class
 */
public class FilterIndexMapper extends BaseTypeMapper
	{
	
	short clampToShort(int x) {
		if (x < 0) x = 0;
		// 65535 is the upper bound, but the short cast keeps only the low 16 bits, so 70000 clamps
		// to 65535 and is returned as -1.
		if (x > Short.MAX_VALUE*2+1) { // 0xffff;
			x = Short.MAX_VALUE*2+1; // 0xffff;
		}
		return (short) x;
	}
	
	/**
	 * Same as clampToShort with a bound of 255, which a short holds whole: 300 gives 255 and -4
	 * gives 0.
	 */
	short clampToByte(int x) {
		if (x < 0) x = 0;
		if (x > Byte.MAX_VALUE*2+1) { // 0xff;
			x = Byte.MAX_VALUE*2+1; // 0xff;
		}
		return (short) x;
	}
	
	short lookupCellFormat(int x) {
		return lookupCode(x);
	}
	
	short lookupStyleFormat(int x) {
		return lookupCode(x);
	}
	
	short lookupChartFormat(int x) {
		return lookupCode(x);
	}
	
	short keepShort(short x) {
		return x;
	}
	
	/**
	 * The listed codes are folded onto 0x0019 or 0x0021 before the search, so they return that
	 * code's position; a code not in borderStyleCodes returns 0, the same as a match on the first
	 * entry.
	 */
	short findLineStyleIndex(int x) {
		// some codes share the index of another code
		if (x == 0x0039 || x == 0x0031) {
			x = 0x0019;
		}
		if (x == 0x003a || x == 0x0042 || x == 0x0032 || x == 0x002a) {
			x = 0x0021;
		}
		for (int i = 0; i < borderStyleCodes.length; i++) {
			if (x == borderStyleCodes[i]) return (short) i;
		}
		return 0x0000;
	}
	short findPatternIndex(int x) {
		for (int i = 0; i < patternCodes.length; i++) {
			if (x == patternCodes[i]) return (short) i;
		}
		return 0x0000;
	}
	short findHorizontalAlignIndex(int x) {
		for (int i = 0; i < horizontalAlignCodes.length; i++) {
			if (x == horizontalAlignCodes[i]) return (short) i;
		}
		return 0x0000;
	}
	short findVerticalAlignIndex(int x) {
		for (int i = 0; i < verticalAlignCodes.length; i++) {
			if (x == verticalAlignCodes[i]) return (short) i;
		}
		return 0x0000;
	}
	short findUnderlineIndex(int x) {
		for (int i = 0; i < underlineCodes.length; i++) {
			if (x == underlineCodes[i]) return (short) i;
		}
		return 0x0000;
	}

	/**
	 * Positions are shifted down by one, so a match on the first entry, an input of 0 and no match
	 * all give -1, while a match at position 3 gives 2.
	 */
	short findPreviousColorIndex(int x) {
		if (x == 0x00) {
			return (short) -1;
		}
		for (int i = 0; i < colorIndexCodes.length; i++) {
			if (x == colorIndexCodes[i]) return (short) (i-1);
		}
		return (short) -1;
	}

	short findColorIndex(int x) {
		for (int i = 0; i < colorIndexCodes.length; i++) {
			if (x == colorIndexCodes[i]) return (short) i;
		}
		return 0x0000;
	}

	short mapStyleOffset(short x) {
		// zero maps to 15, any other value is shifted by 20
		if (x == 0) {
			return (short) 15;
		}
		return (short) (x+20);
	}
	
	String keepString(String x) {
		return x;
	}
	
	/**
	 * For example, 12 becomes 240.
	 */
	int times20(int x) {
		return x*20;
	}
	
	/**
	 * Looks up a code in the code table.
	 * @param biff_code index into the code table
	 * @return the mapped code
	 */
	short lookupCode(int biff_code) {
		// The argument is used directly as an index into the 58-entry codeTable, so only 0 through
		// 57 are valid: lookupCode(1) returns 60, and any other index throws
		// ArrayIndexOutOfBoundsException.
		return (short) codeTable[biff_code];
	}
	
	short mapTypeCode(int code) {
		// Codes 2 and 5 map to 2, and every other code, including 0 and negatives, maps to 9.
		switch (code) {
		case 2: case 5:
			return 2;
		}
		return 9;
	}
	
	private static final int[] codeTable =
		{ 8, 60, 59, 58, 56, 18, 62, 63, 16, 53
		, 19, 17, 21, 12, 54, 23, 10, 52, 50, 57
		, 49, 48, 20, 55, 14, 51, 13, 11, 15, 40
		, 61, 22, 45, 47, 43, 42, 41, 44, 46, 9
		, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33
		, 34, 35, 36, 37, 38, 39, 64, 65
		};
	
}
