package com.tf.cvcalc.doc;

/**
 * The format of a run of columns, start to last (0-based, inclusive): width in pixels, style
 * (cell format) index, hidden, outline level and state.
 */
public class ColumnInfo {

    private final int start;
    private final int last;
    /**
     * Only setOptions changes state after construction; start, last, width and style are fixed.
     */
    private int width;
    private int styleIndex;
    private boolean hidden;
    private boolean bestFit;
    private boolean collapsed;
    private boolean customWidth;
    private int outlineLevel;

    public ColumnInfo(int start, int last, int width, int styleIndex) {
        this.start = start;
        this.last = last;
        this.width = width;
        this.styleIndex = styleIndex;
    }

    /** A copy of the other info over other columns. */
    ColumnInfo(ColumnInfo other, int start, int last) {
        // Everything but the column bounds is copied, so the pieces of a split run keep its
        // format.
        this(start, last, other.width, other.styleIndex);
        hidden = other.hidden;
        bestFit = other.bestFit;
        collapsed = other.collapsed;
        customWidth = other.customWidth;
        outlineLevel = other.outlineLevel;
    }

    public int getStart() {
        return start;
    }

    public int getLast() {
        return last;
    }

    /** The column after the last one. */
    public int getEnd() {
        // Exclusive end: a run over columns 2 to 4 gives 5.
        return last + 1;
    }

    /** The width in pixels. */
    public int getWidth() {
        return width;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isBestFit() {
        return bestFit;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isCustomWidth() {
        return customWidth;
    }

    public int getOutlineLevel() {
        return outlineLevel;
    }

    /** Sets the state flags and the outline level (0 to 7). */
    public void setOptions(boolean hidden, boolean customWidth, boolean bestFit, boolean collapsed,
            int outlineLevel) {
        this.hidden = hidden;
        this.customWidth = customWidth;
        this.bestFit = bestFit;
        this.collapsed = collapsed;
        // The level is stored without a range check.
        this.outlineLevel = outlineLevel;
    }
}
