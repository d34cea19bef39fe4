/*
 * Decodes area and single-cell reference tokens of pivot formulas and hands the results to the
 * inherited FormulaParser setters. Both parsers choose between two layouts. The 3D layout resolves
 * the sheet from an external index plus two words. The plain layout resolves it from the
 * sheetIndex field, so callers must set that field before parsing plain references, or
 * getSheetRefIndex receives 0.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.ctrl.formula.FormulaParser;
import com.tf.cvcalc.doc.Workbook;

/**
 * PivotTable의 Formula를 파싱한다
 */
public class PivotFormulaParser extends FormulaParser {
    /**
     * The sheet that plain (non-3D) tokens resolve to through getSheetRefIndex; 3D tokens ignore
     * it.
     */
    private int sheetIndex;

    public PivotFormulaParser(Workbook document, boolean isEnglish) {
        super(document, isEnglish);
    }

    protected final void parseArea() throws Exception {
        int ref = 0, firRow = 0, lastRow = 0;
        int firCol = 0, lastCol = 0;
        int resRow1 = 0, resRow2 = 0, resCol1 = 0, resCol2 = 0;
        boolean _beRow1 = false, _beRow2 = false, _beCol1 = false, _beCol2 = false;

        // In the 3D form the flags live in the row words: bit 15 sets the row flag, bit 14 the
        // column flag, and the low 14 bits are the row; e.g. 0x8003 gives row 3 with only the row
        // flag set.
        if (is3D()) { //Area3d
            int ixti = readWord();
            // Skips 8 bytes between the index word and the two words handed to
            // getExternSheetIndex.
            skipBytes(8);
            int colFirst = readWord();
            int colLast = readWord();
            int rowFirst = this.readRowWord();
            int rowLast = readRowWord();
            firCol = readColumnWord();
            lastCol = readColumnWord();
            _beRow1 = ((rowFirst & 0x8000) >> 15) == 1;
            _beCol1 = ((rowFirst & 0x4000) >> 14) == 1;
            _beRow2 = ((rowLast & 0x8000) >> 15) == 1;
            _beCol2 = ((rowLast & 0x4000) >> 14) == 1;
            firRow = rowFirst & 0x3fff;
            lastRow = rowLast & 0x3fff;
            // The sheet reference comes from the index and the two words read after the skip, not
            // from the sheetIndex field.
            ref = getExternSheetIndex(ixti, colFirst, colLast);
        } else {//Area
            int ixti = this.readWord();
            int col = readWord();
            firRow = this.readRowWord();
            lastRow = this.readRowWord();
            int colFirst = readColumnWord();
            int colLast = readColumnWord();
            // In the plain form the flags sit in the column words instead, and only the low 8 bits
            // give the column; e.g. 0xC005 sets both flags and yields column 5.
            _beRow1 = ((colFirst & 0x8000) >> 15) == 1;
            _beCol1 = ((colFirst & 0x4000) >> 14) == 1;
            _beRow2 = ((colLast & 0x8000) >> 15) == 1;
            _beCol2 = ((colLast & 0x4000) >> 14) == 1;
            firCol = colFirst & 0xff;
            lastCol = colLast & 0xff;
            ref = workbook.getSheetRefIndex(sheetIndex, sheetIndex);
        }

        resRow1 = firRow;
        resRow2 = lastRow;
        resCol1 = firCol;
        resCol2 = lastCol;

        setSheetReference((short) ref);
        // Each flag is passed on as 1 or 0 next to its row or column.
        setRowRange(resRow1, _beRow1 ? 1 : 0, resRow2, _beRow2 ? 1 : 0);
        setColumnRange(resCol1, _beCol1 ? 1 : 0, resCol2, _beCol2 ? 1 : 0);
    }

    protected void parseRef() throws Exception {
        int ref = 0, firRow = 0, lastRow = 0;
        int firCol = 0, lastCol = 0;
        int resRow1 = 0, resRow2 = 0, resCol1 = 0, resCol2 = 0;
        boolean _beRow1 = false, _beRow2 = false, _beCol1 = false, _beCol2 = false;

        // Same split as parseArea, but only one row word and one column word are read.
        if (is3D()) { //ref3d
            int ixti = readWord();
            skipBytes(8); // reserved
            int colFirst = this.readWord();
            int colLast = this.readWord();
            int rowFirst = this.readRowWord();
            firCol = readColumnWord();
            _beRow1 = ((rowFirst & 0x8000) >> 15) == 1;
            _beCol1 = ((rowFirst & 0x4000) >> 14) == 1;
            firRow = rowFirst & 0x3fff;
            ref = getExternSheetIndex(ixti, colFirst, colLast);
        } else {//ref
            int ixti = readWord();
            int col = this.readWord();
            firRow = this.readRowWord();
            int colFirst = readColumnWord();
            _beRow1 = ((colFirst & 0x8000) >> 15) == 1;
            _beCol1 = ((colFirst & 0x4000) >> 14) == 1;
            firCol = colFirst & 0xff;
            ref = workbook.getSheetRefIndex(sheetIndex, sheetIndex);
        }

        resRow1 = firRow;
        resRow2 = lastRow;
        resCol1 = firCol;
        resCol2 = lastCol;

        setSheetReference((short) ref);
        // A single reference sets one row and one column, each with its flag.
        setRow(resRow1, _beRow1 ? 1 : 0);
        setColumn(resCol1, _beCol1 ? 1 : 0);
    }

    /**
     * @return Returns the sheetIndex.
     */
    public int getSheetIndex() {
        return sheetIndex;
    }

    /**
     * @param sheetIndex The sheetIndex to set.
     */
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }
}
