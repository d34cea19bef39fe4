package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The column formats of a sheet: non-overlapping {@link ColumnInfo} runs ordered by column, the
 * default width of other columns and the character width that converts pixels to the
 * character units of the files. Widths are in pixels; the defaults (64 and 7) are those of the
 * default font (Arial 10).
 */
public class ColumnModel {

    private final List<ColumnInfo> infos = new ArrayList<>();
    private int defaultWidth = 64;
    private int charWidth = 7;

    public int size() {
        return infos.size();
    }

    /** The index-th run, in column order. */
    public ColumnInfo get(int index) {
        return infos.get(index);
    }

    /** The run that holds the column, or null. */
    public ColumnInfo getColumn(int col) {
        // A linear search that returns the first run holding the column; runs never overlap, so
        // there is at most one.
        for (ColumnInfo info : infos) {
            if (col >= info.getStart() && col <= info.getLast()) {
                return info;
            }
        }
        return null;
    }

    /** The first column of the first run; 0 if there is none. */
    public int getFirstColumn() {
        return infos.isEmpty() ? 0 : infos.get(0).getStart();
    }

    /** The last column of the last run; -1 if there is none. */
    public int getLastColumn() {
        return infos.isEmpty() ? -1 : infos.get(infos.size() - 1).getLast();
    }

    /**
     * Adds a run. Runs it overlaps lose those columns: they are cut or split, or removed when
     * covered whole.
     */
    public void add(ColumnInfo info) {
        List<ColumnInfo> kept = new ArrayList<>();
        for (ColumnInfo old : infos) {
            // Runs that miss the new one are kept unchanged.
            if (old.getLast() < info.getStart() || old.getStart() > info.getLast()) {
                kept.add(old);
                continue;
            }
            if (old.getStart() < info.getStart()) {
                // The part left of the new run survives.
                kept.add(new ColumnInfo(old, old.getStart(), info.getStart() - 1));
            }
            if (old.getLast() > info.getLast()) {
                // The part right of the new run survives; when both this and the left part exist,
                // the old run is split in two.
                kept.add(new ColumnInfo(old, info.getLast() + 1, old.getLast()));
            }
        }
        int i = 0;
        // The new run goes before the first kept run that starts at or after it, so the column
        // order holds. Adding 3 to 5 over 0 to 9 leaves 0 to 2, 3 to 5, 6 to 9.
        while (i < kept.size() && kept.get(i).getStart() < info.getStart()) {
            i++;
        }
        kept.add(i, info);
        infos.clear();
        infos.addAll(kept);
    }

    /** The width of columns without a run, in pixels. */
    public int getDefaultWidth() {
        return defaultWidth;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    /** The width in pixels of one character (a digit) of the default font. */
    public int getCharWidth() {
        return charWidth;
    }

    public void setCharWidth(int charWidth) {
        this.charWidth = charWidth;
    }
}
