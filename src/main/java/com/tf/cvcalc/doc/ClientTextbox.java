package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.FormatRun;

/**
 * The text of a text box or note on a sheet: the text, its font runs and its alignment.
 */
public class ClientTextbox implements com.tf.drawing.ClientTextbox {

    /** Horizontal alignment: left. */
    public static final int ALIGN_LEFT = 0x800000;
    /** Horizontal alignment: centred. */
    public static final int ALIGN_CENTER = 0x1000000;
    /** Horizontal alignment: right. */
    public static final int ALIGN_RIGHT = 0x2000000;

    private final String text;
    private final FormatRun[] runs;
    /**
     * The ALIGN values are separate bits, so they are tested with masks rather than as small
     * numbers; a new box is left aligned.
     */
    private int horizontalAlignment = ALIGN_LEFT;

    /** @param runs the font runs, ascending by start; the first starts at 0 */
    public ClientTextbox(String text, FormatRun[] runs) {
        this.text = text;
        // The array is kept as given, so later changes to it show through.
        this.runs = runs;
    }

    public String getText() {
        return text;
    }

    public FormatRun[] getFormatRuns() {
        return runs;
    }

    /** One of the ALIGN constants. */
    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }
}
