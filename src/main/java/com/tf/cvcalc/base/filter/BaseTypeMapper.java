package com.tf.cvcalc.base.filter;

import com.tf.cvcalc.base.format.FormatConstants;

/**
 * The code tables between BIFF cell-format codes and the model's codes
 * ({@link FormatConstants}): entry i of a table is the model code of BIFF code i. A writer
 * finds the BIFF code of a model code by its position.
 */
public class BaseTypeMapper implements FormatConstants {

    /** Border line styles, BIFF 0–13. */
    public static final int[] borderStyleCodes = { BORDER_NONE, BORDER_THIN, BORDER_MEDIUM,
            BORDER_DASHED, BORDER_DOTTED, BORDER_THICK, BORDER_DOUBLE, BORDER_HAIR,
            BORDER_MEDIUM_DASHED, BORDER_DASH_DOT, BORDER_MEDIUM_DASH_DOT, BORDER_DASH_DOT_DOT,
            BORDER_MEDIUM_DASH_DOT_DOT, BORDER_SLANTED_DASH_DOT };

    /**
     * Fill patterns, BIFF 0–18: none, solid, 50 %, 75 % and 25 % grey, the thick horizontal,
     * vertical, down and up stripes, the thick grid and trellis, the thin ones, 12.5 % and
     * 6.25 % grey.
     */
    public static final int[] patternCodes = { PATTERN_NONE, PATTERN_SOLID, 3, 19, 26, 45,
            37, 20, 28, 25, 40, 13, 5, 4, 12, 9, 34, PATTERN_GRAY125, 10 };

    /** Horizontal alignments, BIFF 0–7. */
    public static final int[] horizontalAlignCodes = { H_GENERAL, H_LEFT, H_CENTER, H_RIGHT, H_FILL,
            H_JUSTIFY, H_CENTER_ACROSS, H_DISTRIBUTED };

    /** Vertical alignments, BIFF 0–4. */
    public static final int[] verticalAlignCodes = { V_TOP, V_CENTER, V_BOTTOM, V_JUSTIFY,
            V_DISTRIBUTED };

    /** Underline styles, in the order none, single, double, single and double accounting. */
    public static final int[] underlineCodes = { UNDERLINE_NONE, UNDERLINE_SINGLE,
            UNDERLINE_DOUBLE, UNDERLINE_SINGLE_ACCOUNTING, UNDERLINE_DOUBLE_ACCOUNTING };

    /** Colours: entry i is the BIFF colour index of model palette index i. */
    public static final int[] colorIndexCodes = ColorTables.BIFF_INDEXES;
}
