package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.util.Cell;

import java.util.TreeMap;

/**
 * A row of a sheet: its cells by column.
 */
public class Row {

    /**
     * The TreeMap keeps columns sorted, so the first and last columns are its first and last keys.
     */
    private final TreeMap<Integer, Cell> cells = new TreeMap<>();

    /** The cell of the column, or null. */
    public Cell getCell(int col) {
        return cells.get(col);
    }

    public void setCell(int col, Cell cell) {
        // A cell set at a column that already holds one replaces it.
        cells.put(col, cell);
    }

    public Cell removeCell(int col) {
        // Returns the removed cell, or null if the column held none.
        return cells.remove(col);
    }

    public int getCellCount() {
        return cells.size();
    }

    /** The first column that holds a cell, or -1. */
    public int getFirstColumn() {
        return cells.isEmpty() ? -1 : cells.firstKey();
    }

    /** The last column that holds a cell, or -1. */
    public int getLastColumn() {
        return cells.isEmpty() ? -1 : cells.lastKey();
    }

    /** The cells by column, in column order. */
    public TreeMap<Integer, Cell> getCells() {
        return cells;
    }

    // ---------------------------------------------------------------- row format

    private int height = CalcDocument.DEFAULT_ROW_HEIGHT;
    /**
     * With 0 the row has no format of its own, and getFlags leaves 0x80 clear.
     */
    private int styleIndex;
    private boolean hidden;
    private boolean collapsed;
    private int outlineLevel;
    private int textFlags;

    /** The height in twips. */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The style (cell format) index of the row; 0 for none. */
    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** True if the outline group the row ends is collapsed. */
    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /** The outline level, 0 to 7. */
    public int getOutlineLevel() {
        return outlineLevel;
    }

    public void setOutlineLevel(int outlineLevel) {
        this.outlineLevel = outlineLevel;
    }

    /** The text layout flags of a BIFF8 ROW record: 0x1000 thick top, 0x2000 thick bottom, 0x4000 phonetic. */
    public int getTextFlags() {
        return textFlags;
    }

    public void setTextFlags(int textFlags) {
        this.textFlags = textFlags;
    }

    /**
     * The option flags of a BIFF8 ROW record: the outline level, 0x10 collapsed, 0x20 hidden, 0x40
     * custom height, 0x80 formatted.
     */
    public int getFlags() {
        // The outline level takes bits 0 to 2, so it must stay 0 to 7. The custom height bit is
        // derived, so setting the default height again clears it. Level 2, hidden, with a custom
        // height gives 2 | 0x20 | 0x40 = 0x62.
        return outlineLevel | (collapsed ? 0x10 : 0) | (hidden ? 0x20 : 0)
                | (height != CalcDocument.DEFAULT_ROW_HEIGHT ? 0x40 : 0) | (styleIndex != 0 ? 0x80 : 0);
    }

    /** One bit (1 &lt;&lt; type) for each value type of the row's cells; 0 for a row without cells. */
    public int getValueFlags() {
        int flags = 0;
        for (Cell c : cells.values()) {
            // Java shifts an int by the type mod 32, so types must be 0 to 31 to get distinct
            // bits. Cells of types 1 and 3 give 0b1010 = 10.
            flags |= 1 << c.getType();
        }
        return flags;
    }

    /** True if the row holds no cells, only its format. */
    public boolean isPlain() {
        // A row with a height or style but no cells still counts as plain.
        return cells.isEmpty();
    }

    /** The columns from the first to the last cell; an empty run (0 to -1) for a row without cells. */
    public com.tf.cvcalc.base.util.ColumnRange getColumnRange() {
        // The run 0 to -1 makes last - first + 1 come to 0 for an empty row.
        return cells.isEmpty() ? new com.tf.cvcalc.base.util.ColumnRange(0, -1)
                : new com.tf.cvcalc.base.util.ColumnRange(getFirstColumn(), getLastColumn());
    }

    /** The number of columns from the first to the last cell; 0 for a row without cells. */
    public int getWidth() {
        return cells.isEmpty() ? 0 : getLastColumn() - getFirstColumn() + 1;
    }
}
