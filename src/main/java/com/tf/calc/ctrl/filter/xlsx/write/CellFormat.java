/*
 * Represents one cell format entry of the XLSX styles part: positions in the owning StylesPart's
 * font, fill and border lists, plus apply flags, alignment, protection and number format settings.
 * The first constructor stores every value as given and is what clone uses. The second converts a
 * CellFormatRecord: it rebuilds the record's font, border and fill as FontFormat, BorderFormat and
 * Fill values and takes their positions in the owner's lists, so those lists must already hold
 * equal entries. The getters expose the stored values, and equals compares all fields except the
 * number format id and quote prefix.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.CellFormatRecord;
import com.tf.cvcalc.base.format.Fill;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.util.CloneableObject;

/**
 * 셀의 스타일 속성 표현 클래스
 * 
 */
public class CellFormat extends CloneableObject {
	/**
	 * Styles part whose font table and font, border and fill lists the record constructor
	 * searches; clone passes the same owner on.
	 */
	final StylesPart owner;

	// cell format index
	private int xfIndex;

	// cell font, fill, border index 
	private int fontIndex;
	/**
	 * Positions found by the record constructor in the owner's fill and border lists, matched by
	 * equality with a newly built value.
	 */
	private int fillIndex;
	private int borderIndex;

	/**
	 * Apply flags; when built from a record, the number format, border and fill flags come from
	 * zero tests, and only applyFont is copied directly.
	 */
	private boolean applyNumberFormat;
	private boolean applyFont;
	private boolean applyFill;
	private boolean applyBorder;

	/**
	 * Alignment strings come from the XlsxWriteUtils conversion of the record's codes; indent and
	 * rotation are copied unchanged.
	 */
	private boolean applyAlignment;
	private String horizontalAlignment;
	private String verticalAlignment;
	private int indentLevel;
	private int textRotation;
	private boolean wrapText;
	private boolean shrinkToFit;

	private boolean locked;
	private boolean hidden;

	// number format id and quote prefix
	private int numFmtId;
	private boolean quotePrefix;

	/**
	 * Stores each argument unchanged; applyBorder comes before applyFill in the parameter order,
	 * unlike the field order, so callers must pass them in that sequence.
	 */
	public CellFormat(StylesPart owner,
			int xfIndex,
			int fontIndex,
			int fillIndex,
			int borderIndex,
			boolean applyNumberFormat,
			boolean applyFont,
			boolean applyBorder,
			boolean applyFill,
			boolean applyAlignment,
			String horizontalAlignment,
			String verticalAlignment,
			int indentLevel,
			int textRotation,
			boolean wrapText, 
			boolean shrinkToFit,
			boolean locked,
			boolean hidden,
			int numFmtId,
			boolean quotePrefix) {
		this.owner = owner; 
		this.xfIndex = xfIndex;
		this.fontIndex = fontIndex;
		this.fillIndex = fillIndex;
		this.borderIndex = borderIndex;
		this.applyNumberFormat = applyNumberFormat;
		this.applyFont = applyFont;
		this.applyBorder = applyBorder;
		this.applyFill = applyFill;
		this.applyAlignment = applyAlignment;
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
		this.indentLevel = indentLevel;
		this.textRotation = textRotation;
		this.wrapText = wrapText;
		this.shrinkToFit = shrinkToFit;
		this.locked = locked;
		this.hidden = hidden;
		this.numFmtId = numFmtId;
		this.quotePrefix = quotePrefix;
	}
	public CellFormat(StylesPart owner, CellFormatRecord cellFormat) {
		this.owner = owner;
		this.xfIndex = cellFormat.getXfIndex();

		// If the font table lookup throws ArrayIndexOutOfBoundsException, entry 0 is used instead
		// and the exception is logged, so a bad index yields the first font rather than failing.
		final short fontId = cellFormat.getFontIndex();
		FontRecord font = null;
		try {
			font = (FontRecord) StylesPart.getFontTable(owner).get(fontId);
		} catch (final ArrayIndexOutOfBoundsException ai) {
			font = (FontRecord) StylesPart.getFontTable(owner).get(0);
			DebugLog.log(DebugCategory.CALC, ai.getMessage(), ai);
		}

		// The font height is divided by 20 before the FontFormat is built, e.g. 220 becomes 11.0;
		// the index is where an equal FontFormat sits in the owner's font list.
		this.fontIndex = StylesPart.getFonts(owner).indexOf(
				new FontFormat(owner, font.isBold(), font.isItalic(), font.isStrikeout(), font.isSubscript(), font.isSuperscript(), font.getUnderline(), font.getHeight() / 20.0, font.getColorIndex(), font.getName()));

		this.borderIndex = StylesPart.getBorders(owner).indexOf(
				new BorderFormat(owner, cellFormat.getLeftBorder(), cellFormat.getRightBorder(), cellFormat.getTopBorder(), cellFormat.getBottomBorder(), cellFormat.getLeftBorderColor(), cellFormat.getRightBorderColor(), cellFormat.getTopBorderColor(), cellFormat.getBottomBorderColor(), cellFormat.getDiagonalBorder(), cellFormat.getDiagonalBorderColor(), cellFormat.getDiagonalDirection()));

		this.fillIndex = StylesPart.getFills(owner).indexOf(
				new Fill(cellFormat.getPatternBackgroundColor(), cellFormat.getFillPattern(), cellFormat.getPatternColor()));

		this.numFmtId = cellFormat.getNumberFormatIndex();
		this.quotePrefix = cellFormat.isQuotePrefix();
		// Number format counts as applied only for a non-zero index, e.g. 14 sets the flag and 0
		// clears it.
		this.applyNumberFormat = cellFormat.getNumberFormatIndex() != 0;
		this.applyFont = cellFormat.isApplyFont();
		// Border counts as applied whenever its found position isn't 0, so a format matching the
		// first border entry gets no apply flag.
		this.applyBorder = this.borderIndex != 0;
		// Fill counts as applied only when the pattern color is non-zero; the pattern itself isn't
		// tested.
		this.applyFill = cellFormat.getPatternColor() != 0;

		// Alignment counts as applied for every record except the one with xf index 0, whatever
		// its alignment values are.
		this.applyAlignment = cellFormat.getXfIndex() != 0;
		this.horizontalAlignment = XlsxWriteUtils.toHorizontalAlignment(cellFormat.getHorizontalAlignment());
		this.verticalAlignment = XlsxWriteUtils.toVerticalAlignment(cellFormat.getVerticalAlignment());
		this.indentLevel = cellFormat.getIndent();
		this.textRotation = cellFormat.getRotation();
		this.wrapText = cellFormat.isWrapText();
		this.shrinkToFit = cellFormat.isShrinkToFit();
		this.locked = cellFormat.isLocked();
		this.hidden = cellFormat.isHidden();
	}

	public int getFillId() {
		return fillIndex;
	}

	public int getBorderId() {
		return borderIndex;
	}

	public int getFontId() {
		return fontIndex;
	}

	public String getVertical() {
		return verticalAlignment;
	}

	public int getIndent() {
		return indentLevel;
	}

	public int getTextRotation() {
		return textRotation;
	}


	public boolean isApplyNumberFormat() {
		return applyNumberFormat;
	}

	public boolean isApplyFont() {
		return applyFont;
	}

	public boolean isApplyFill() {
		return applyFill;
	}

	public boolean isApplyBorder() {
		return applyBorder;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isHidden() {
		return hidden;
	}
	public boolean isApplyAlignment() {
		return applyAlignment;
	}
	public boolean isWrapText() {
		return wrapText;
	}

	public int getXfIndex() {
		return xfIndex;
	}

	public String getHorizontal() {
	
		return horizontalAlignment;
	}

	public boolean isShrinkToFit() {
		return shrinkToFit;
	}

	public int getNumFmtId() {
		return numFmtId;
	}

	public boolean isQuotePrefix() {
		return quotePrefix;
	}

	@Override
	public boolean equals(Object cellFormat) {
		// The argument is cast without a type check, so a non-CellFormat argument throws
		// ClassCastException and null throws NullPointerException.
		CellFormat newCellFormat = (CellFormat)cellFormat;
		// numFmtId and quotePrefix aren't compared, so two formats that differ only there are
		// equal.
		if (this.xfIndex == newCellFormat.xfIndex &&
				this.fontIndex == newCellFormat.fontIndex &&
				this.fillIndex == newCellFormat.fillIndex &&
				this.borderIndex == newCellFormat.borderIndex &&
				this.applyNumberFormat == newCellFormat.applyNumberFormat &&
				this.applyFont == newCellFormat.applyFont &&
				this.applyBorder == newCellFormat.applyBorder &&
				this.applyFill == newCellFormat.applyFill &&
				this.applyAlignment == newCellFormat.applyAlignment &&
				this.horizontalAlignment == newCellFormat.horizontalAlignment &&
				this.verticalAlignment == newCellFormat.verticalAlignment &&
				this.indentLevel == newCellFormat.indentLevel &&
				this.textRotation == newCellFormat.textRotation &&
				this.wrapText == newCellFormat.wrapText &&
				this.shrinkToFit == newCellFormat.shrinkToFit &&
				this.locked == newCellFormat.locked &&
				this.hidden == newCellFormat.hidden) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object clone() {
		// Builds a new instance with every field copied, sharing the owner and the alignment
		// strings.
		return new CellFormat(owner, xfIndex, fontIndex, fillIndex, borderIndex, applyNumberFormat, applyFont, applyBorder, applyFill, applyAlignment, horizontalAlignment, verticalAlignment, indentLevel, textRotation, wrapText, shrinkToFit, locked, hidden, numFmtId, quotePrefix);
	}
}
