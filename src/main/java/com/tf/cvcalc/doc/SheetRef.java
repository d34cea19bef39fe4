package com.tf.cvcalc.doc;

/**
 * A reference to a sheet that finds the sheet's current index in its workbook, so it stays right
 * when sheets are inserted or moved.
 */
public final class SheetRef {

    private final Sheet sheet;

    private SheetRef(Sheet sheet) {
        this.sheet = sheet;
    }

    public static SheetRef of(Sheet sheet) {
        return new SheetRef(sheet);
    }

    /** The sheet's index in the workbook, or -1 if the workbook does not hold it. */
    public int getSheetIndex(Workbook workbook) {
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            // Compared by identity, so a different sheet object with the same name or content is
            // not found and gives -1.
            if (workbook.getSheet(i) == sheet) {
                return i;
            }
        }
        return -1;
    }
}
