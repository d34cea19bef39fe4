package com.tf.cvcalc.doc.chart.rec;

/**
 * The format of a line (BIFF8 LineFormat record, 0x1007): colour, pattern, weight and the
 * automatic flags of a border, an axis line, a gridline or a series line.
 */
public class BorderRecord extends ChartRecord {

    public static final int SID = 0x1007;
    /** The colour index BIFF8 gives an automatic chart line. */
    private static final short AUTO_COLOR = 0x4D;

    /**
     * Offset of the 16-bit flags field; bit 1 is the automatic flag.
     */
    private static final int FLAGS = 8;

    /** A line format with no value yet; auto sets its automatic flag. */
    public BorderRecord(boolean auto) {
        super(SID, 12);
        if (auto) {
            // Written directly, not with setBit, so the record stays empty and applyDefaults still
            // sets the colour.
            data[FLAGS] = 1;
        }
    }

    /** The line format of a LineFormat record body. */
    public BorderRecord(byte[] data) {
        super(SID, data, 12);
    }

    /** An automatic line with the default format, see {@link #applyDefaults()}. */
    public static BorderRecord createDefault() {
        BorderRecord record = new BorderRecord(true);
        record.applyDefaults();
        return record;
    }

    /**
     * Gives the line the default format: solid, narrow, and the automatic colour unless a value
     * has been set before.
     */
    public void applyDefaults() {
        // Checked first: the set16 calls below clear the empty state, so a later check would
        // always fail.
        if (isEmpty()) {
            set16(10, AUTO_COLOR);
            // The same bit setColorIndex clears when a colour is set.
            setBit(FLAGS, 8, true);
        }
        // Pattern and weight are reset even on a line that had values: pattern 0 is solid, weight
        // 0 narrow.
        set16(4, 0);
        set16(6, 0);
    }

    /** True if the line takes the automatic format. */
    public boolean isAuto() {
        return bit(FLAGS, 1);
    }

    public void setAuto(boolean auto) {
        setBit(FLAGS, 1, auto);
    }

    /** True if the line is shown on an axis (the axis line of the axis). */
    public boolean isAxisVisible() {
        return bit(FLAGS, 4);
    }

    /** The palette index of the line colour. */
    public short getColorIndex() {
        return s16(10);
    }

    public void setColorIndex(short index) {
        set16(10, index);
        setBit(FLAGS, 8, false);
    }

    /**
     * The pattern: 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 none, 6 dark, 7 medium
     * and 8 light gray.
     */
    public short getPattern() {
        return s16(4);
    }

    public void setPattern(short pattern) {
        set16(4, pattern);
    }

    /** The weight: -1 hairline, 0 narrow, 1 medium, 2 wide. */
    public short getWeight() {
        return s16(6);
    }

    public void setWeight(short weight) {
        set16(6, weight);
    }
}
