package com.tf.calc.doc.pivot;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;

/**
 * A range of a sheet as a pivot cache source (DCONREF), resolved to its sheet once the sheets are
 * read.
 */
public class SheetRangeSource extends SourceReference {

    private final String path;
    private final CellRange range;
    /**
     * Null until setSheet binds it, after the sheets are read.
     */
    private Sheet sheet;

    /**
     * @param path the sheet name, as the record gives it: a virtual path, which for a sheet of the
     *     same workbook is the sheet name after the character 0x02
     */
    public SheetRangeSource(String path, CellRange range) {
        this.path = path;
        this.range = range;
    }

    public int getKind() {
        return SHEET_RANGE;
    }

    /** The name of the sheet holding the range. */
    public String getSheetName() {
        String name = sheetOf(path);
        // A path without the 0x02 mark, or a null path, is answered unchanged. The path 0x02
        // followed by "Data" gives "Data".
        return name == null ? path : name;
    }

    public CellRange getRange() {
        return range;
    }

    /** Binds the reference to the sheet it names. */
    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    Sheet getSheet() {
        return sheet;
    }
}
