package com.tf.cvcalc.doc.chart.rec;

/**
 * The fill of an area (BIFF8 AreaFormat record, 0x100A): pattern, foreground and background
 * colours and the automatic flag.
 */
public class ShapeFormatRecord extends ChartRecord {

    public static final int SID = 0x100A;
    /** The colour indexes BIFF8 gives an automatic fill. */
    private static final short AUTO_FORE = 0x4E;
    /**
     * Each colour index sits in the low byte of its field; createDefault writes no high byte.
     */
    private static final short AUTO_BACK = 0x4D;

    private ShapeFormatRecord() {
        super(SID, 16);
    }

    /** The fill of an AreaFormat record body. */
    public ShapeFormatRecord(byte[] data) {
        super(SID, data, 16);
    }

    /**
     * An automatic solid fill in the automatic colours that holds no value of its own yet, so
     * {@link #isEmpty()} is true until a value is set.
     */
    public static ShapeFormatRecord createDefault() {
        ShapeFormatRecord record = new ShapeFormatRecord();
        // Written directly, not with set16, so isEmpty stays true; 1 at offset 8 is the solid
        // pattern, 1 at 10 the automatic flag.
        record.data[8] = 1;
        record.data[10] = 1;
        record.data[12] = AUTO_FORE;
        record.data[14] = AUTO_BACK;
        return record;
    }

    /** True if the area takes the automatic fill. */
    public boolean isAuto() {
        return bit(10, 1);
    }

    public void setAuto(boolean auto) {
        setBit(10, 1, auto);
    }

    /** The fill pattern: 0 none, 1 solid, 2 to 18 the hatch patterns. */
    public short getFillPattern() {
        return s16(8);
    }

    public void setPattern(short pattern) {
        set16(8, pattern);
    }

    /** The palette index of the foreground (the solid fill) colour. */
    public short getForegroundColorIndex() {
        return s16(12);
    }

    public void setFillColorIndex(short index) {
        set16(12, index);
    }

    /** Sets the foreground colour as RGB (as java.awt.Color.getRGB gives it). */
    public void setForegroundColor(int rgb) {
        // The cast to byte keeps the low 8 bits: 0xFF336699 writes 0x33, 0x66, 0x99, and byte 3 is
        // always 0, so alpha is dropped.
        set8(0, rgb >> 16);
        set8(1, rgb >> 8);
        set8(2, rgb);
        set8(3, 0);
    }
}
