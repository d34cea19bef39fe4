package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.util.Cell;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;

/**
 * Walks the cells of a block of a sheet, row by row, that have one of the value types of a mask.
 * {@link #hasNext()} moves to the next such cell; the getters then describe it.
 */
public class CellIterator {

    public static final byte BLANK = 0x02;
    public static final byte NUMBER = 0x04;
    public static final byte STRING = 0x08;
    public static final byte BOOLEAN = 0x10;
    public static final byte ERROR = 0x20;

    private final byte mask;
    private final int firstColumn;
    private final int lastColumn;
    private final Iterator<Map.Entry<Integer, Row>> rows;
    private Iterator<Map.Entry<Integer, Cell>> cells;
    private int row;
    private int column;
    private Cell cell;

    /** Walks the cells of the rows whose value type is in mask (formula cells by their result). */
    CellIterator(NavigableMap<Integer, Row> rows, byte mask, int firstColumn, int lastColumn) {
        this.rows = rows.entrySet().iterator();
        this.mask = mask;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
    }

    /** Moves to the next cell; false when there is none. */
    public boolean hasNext() {
        // Each call moves on, so calling it twice without reading skips a cell.
        while (true) {
            while (cells != null && cells.hasNext()) {
                Map.Entry<Integer, Cell> e = cells.next();
                // A cell of type t matches bit 1 << (t + 1): type 0 maps to BLANK (0x02), 1 to
                // NUMBER, 2 to STRING, 3 to BOOLEAN, 4 to ERROR.
                if ((mask & (1 << (e.getValue().getType() + 1))) != 0) {
                    column = e.getKey();
                    cell = e.getValue();
                    return true;
                }
            }
            if (!rows.hasNext()) {
                return false;
            }
            Map.Entry<Integer, Row> r = rows.next();
            row = r.getKey();
            // Both column bounds are inclusive; a firstColumn above lastColumn makes subMap throw
            // IllegalArgumentException.
            cells = r.getValue().getCells().subMap(firstColumn, true, lastColumn, true).entrySet().iterator();
        }
    }

    public int getRow() {
        return row;
    }

    public short getColumn() {
        // Columns are narrowed to short; anything above 32767 comes back negative.
        return (short) column;
    }

    /** The current cell. */
    public Cell getCellInfo() {
        return cell;
    }
}
