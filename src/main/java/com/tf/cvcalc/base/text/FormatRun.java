package com.tf.cvcalc.base.text;

/**
 * A run of rich text: from its start position in the text on, up to the next run, the text
 * has the font of the workbook's font table at the run's font index.
 */
public class FormatRun {

    /**
     * A character position. As a short it can be at most 32767.
     */
    private final short start;
    /**
     * An index into the workbook's font table, not a font record itself.
     */
    private final short fontIndex;

    public FormatRun(short start, short fontIndex) {
        this.start = start;
        this.fontIndex = fontIndex;
    }

    public short getStart() {
        return start;
    }

    public short getFontIndex() {
        return fontIndex;
    }
}
