package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.ChartContext;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.ShapeAnchor;
import com.tf.drawing.DrawingShape;

/**
 * Turns the anchor a rotated shape is stored with into the anchor of its unrotated frame. The
 * Office drawing format keeps a shape turned by 45 to 135 or 225 to 315 degrees with the cells
 * of its frame turned by 90 degrees about the centre; DrawingML anchors the unrotated frame.
 */
public final class AnchorCalculator {

    private AnchorCalculator() {
    }

    /**
     * The anchor of the unrotated frame of the shape.
     * @param context the sheet the shape lies on
     * @param degrees the rotation, 0 to 360
     * @param shape a shape with a {@link ShapeAnchor}
     */
    public static ShapeAnchor rotateAnchor(ChartContext context, double degrees, DrawingShape shape) {
        CellAnchor anchor = ((ShapeAnchor) shape.getAnchor()).getCellAnchor();
        // Turns 180 degrees apart share one frame, so 200 is treated as 20. For 0 to 360, d lies
        // from 0 up to 180.
        double d = degrees % 180;
        // Below 45 or from 135 on, the stored anchor already is the unrotated frame.
        if (d < 45 || d >= 135) {
            return anchor;
        }
        CalcDocument sheet = context.getDocument();
        // Pixel positions at zoom 1, counted from column and row 0.
        float left = CellAnchor.computeX(0, anchor.getStartColumn(), anchor.getStartColumnOffset(), sheet, 1f);
        float top = CellAnchor.computeY(0, anchor.getStartRow(), anchor.getStartRowOffset(), sheet, 1f);
        float right = CellAnchor.computeX(0, anchor.getEndColumn(), anchor.getEndColumnOffset(), sheet, 1f);
        float bottom = CellAnchor.computeY(0, anchor.getEndRow(), anchor.getEndRowOffset(), sheet, 1f);
        // Swap width and height about the centre.
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        // Half width comes from the stored height and the other way round. A 100 x 40 frame
        // centred at (200, 100) becomes 40 x 100, spanning x 180 to 220 and y 50 to 150.
        float halfWidth = (bottom - top) / 2, halfHeight = (right - left) / 2;
        // Clamped at 0 so a frame turned past the sheet's top or left edge starts in the first
        // cell.
        float[] start = locate(sheet, Math.max(0, cx - halfWidth), Math.max(0, cy - halfHeight));
        float[] end = locate(sheet, cx + halfWidth, cy + halfHeight);
        return new CellAnchor((int) start[0], start[1], (int) start[2], start[3],
                (int) end[0], end[1], (int) end[2], end[3]);
    }

    /** The column, offset in it (twips), row and offset in it (twips) of a point given in pixels. */
    private static float[] locate(CalcDocument sheet, float x, float y) {
        int col = 0;
        // Moves right while the next column starts at or before x. A point on a boundary lands in
        // the later column with offset 0.
        while (CellAnchor.computeX(0, col + 1, 0, sheet, 1f) <= x) {
            col++;
        }
        int row = 0;
        while (CellAnchor.computeY(0, row + 1, 0, sheet, 1f) <= y) {
            row++;
        }
        // The offsets are pixel differences, converted here to twips.
        return new float[] {col, UnitConverter.convert(x - CellAnchor.computeX(0, col, 0, sheet, 1f)),
                row, UnitConverter.convert(y - CellAnchor.computeY(0, row, 0, sheet, 1f))};
    }
}
