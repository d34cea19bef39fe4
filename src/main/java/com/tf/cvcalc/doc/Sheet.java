package com.tf.cvcalc.doc;

/**
 * A sheet as the text filters and the loaders see it; {@link CalcDocument} is the sheet.
 */
public interface Sheet {

    int getFirstRow();

    int getLastRow();

    int getFirstColumn();

    int getLastColumn();

    /**
     * The bound is taken over the given rows only, not the whole sheet.
     */
    int getFirstColumnInRows(int firstRow, int lastRow);

    int getLastColumnInRows(int firstRow, int lastRow);

    Row getRow(int row);

    char[] getCellChars(int row, int col);

    RangeList getSelection();
}
