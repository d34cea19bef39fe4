package com.tf.cvcalc.doc;

/**
 * A cell range on a given sheet.
 */
public class SheetCellRange {

    private final SheetRef sheet;
    private final CellRange range;

    public SheetCellRange(SheetRef sheet, CellRange range) {
        this.sheet = sheet;
        this.range = range;
    }

    /** The index of the range's sheet in the workbook, or -1. */
    public int getSheetIndex(Workbook workbook) {
        // Looked up on each call through SheetRef, so the index follows sheets being inserted or
        // moved.
        return sheet.getSheetIndex(workbook);
    }

    /** True if the cell lies in the range (the sheet is not checked). */
    public boolean contains(int row, int col) {
        return range.contains(row, col);
    }
}
