package com.tf.cvcalc.base.format;

/**
 * The cell format (XF) as the XLSX style writer reads it. It is {@link CellFormat} under the
 * one name that writer's package can import, since that package has a class of its own named
 * CellFormat.
 */
public interface CellFormatRecord {

    /**
     * -1 for a format not in the workbook table.
     */
    int getXfIndex();

    short getNumberFormatIndex();

    short getFontIndex();

    /**
     * True when the font index is not 0.
     */
    boolean isApplyFont();

    int getHorizontalAlignment();

    int getVerticalAlignment();

    int getIndent();

    int getRotation();

    boolean isWrapText();

    boolean isShrinkToFit();

    boolean isLocked();

    boolean isHidden();

    boolean isQuotePrefix();

    byte getLeftBorder();

    byte getRightBorder();

    byte getTopBorder();

    byte getBottomBorder();

    byte getDiagonalBorder();

    byte getLeftBorderColor();

    byte getRightBorderColor();

    byte getTopBorderColor();

    byte getBottomBorderColor();

    byte getDiagonalBorderColor();

    byte getDiagonalDirection();

    /**
     * One of the PATTERN_* codes.
     */
    byte getFillPattern();

    byte getPatternColor();

    byte getPatternBackgroundColor();
}
