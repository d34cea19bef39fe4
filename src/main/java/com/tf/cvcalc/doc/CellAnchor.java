package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.UnitConverter;

/**
 * Places a shape over cells: from a top-left to a bottom-right cell, with offsets in twips. It
 * also measures positions on a sheet, in pixels at 100 % zoom, from column widths and row
 * heights (hidden ones count 0).
 */
public class CellAnchor extends AnchorPosition implements ShapeAnchor {

    public CellAnchor(int startColumn, float startColumnOffset, int startRow, float startRowOffset,
            int endColumn, float endColumnOffset, int endRow, float endRowOffset) {
        super(startColumn, startColumnOffset, startRow, startRowOffset, endColumn, endColumnOffset, endRow, endRowOffset);
    }

    public CellAnchor getCellAnchor() {
        return this;
    }

    /**
     * The distance in pixels from the left edge of a column to a point in a later one.
     * @param firstColumn the column measured from
     * @param column the column of the point
     * @param offset the point's offset into its column, in twips
     * @param scale the zoom, 1 for 100 %
     */
    public static float computeX(int firstColumn, int column, float offset, CalcDocument sheet, float scale) {
        ColumnModel columns = sheet.getColumnModel();
        float x = 0;
        for (int c = firstColumn; c < column; c++) {
            ColumnInfo info = columns.getColumn(c);
            // Column widths are pixels already, so only the offset needs converting; a column
            // without a run takes the default width.
            x += info == null ? columns.getDefaultWidth() : info.isHidden() ? 0 : info.getWidth();
        }
        // The offset is in twips and is converted before scaling; when firstColumn >= column this
        // is the offset alone.
        return (x + offset / UnitConverter.TWIPS_PER_PIXEL) * scale;
    }

    /**
     * The distance in pixels from the top edge of a row to a point in a later one.
     * @param offset the point's offset into its row, in twips
     */
    public static float computeY(int firstRow, int row, float offset, CalcDocument sheet, float scale) {
        float twips = 0;
        for (int r = firstRow; r < row; r++) {
            Row info = sheet.getRow(r);
            // Row heights are twips, unlike column widths, so they are summed as twips; a row with
            // no record counts 0 on a zero-height sheet.
            twips += info == null ? (sheet.isZeroHeight() ? 0 : sheet.getDefaultRowHeight())
                    : info.isHidden() ? 0 : info.getHeight();
        }
        // A single division at the end converts the summed heights and the offset together.
        return (twips + offset) / UnitConverter.TWIPS_PER_PIXEL * scale;
    }
}
