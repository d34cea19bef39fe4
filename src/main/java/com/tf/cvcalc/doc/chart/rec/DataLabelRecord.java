package com.tf.cvcalc.doc.chart.rec;

/**
 * The text properties of a chart text: a title, a data label, a legend or the labels of an axis
 * (BIFF8 Text record, 0x1025, with the font index of the FontX record that follows it). For a
 * data label the flags tell what the label shows.
 */
public class DataLabelRecord extends ChartRecord {

    public static final int SID = 0x1025;
    /**
     * Offset of the 16-bit flags in the 32-byte Text body.
     */
    private static final int FLAGS = 24;

    /**
     * Kept apart from the body, since it comes from the FontX record, not the Text record.
     */
    private final short fontIndex;

    /**
     * @param data the Text record body, or null for a text with the default properties (as the
     *        labels of an axis, which have only a font)
     * @param fontIndex the index of the text's font in the workbook's font table
     */
    public DataLabelRecord(byte[] data, short fontIndex) {
        // A null body gives 32 zero bytes, so every flag reads false.
        super(SID, data, 32);
        this.fontIndex = fontIndex;
    }

    public short getFontIndex() {
        return fontIndex;
    }

    /** True if the label shows the legend key. */
    public boolean isShowKey() {
        return bit(FLAGS, 0x0002);
    }

    /** True if the label shows the value. */
    public boolean isShowValue() {
        return bit(FLAGS, 0x0004);
    }

    /** True if the label has been deleted. */
    public boolean isDeleted() {
        return bit(FLAGS, 0x0040);
    }

    /** True if the label shows the category name (alone or with the percentage). */
    public boolean isShowLabel() {
        // Either bit makes it true: with 0x0800 set, both isShowLabel and isShowPercent are true.
        return bit(FLAGS, 0x4000 | 0x0800);
    }

    /** True if the label shows the percentage (alone or with the category name). */
    public boolean isShowPercent() {
        return bit(FLAGS, 0x1000 | 0x0800);
    }

    /** True if the label shows the bubble size. */
    public boolean isShowBubbleSizes() {
        return bit(FLAGS, 0x2000);
    }
}
