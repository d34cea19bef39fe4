package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.FormatRun;

/**
 * A string as the binary files store it: its text, its font runs, and up to two leading control
 * characters written before the text and counted in its length (-1 for none). The first is an
 * encoded-path marker of an external reference (1 encoded document, 3 sheet of this document,
 * 4 this document's own sheet), the second the self-reference marker 2.
 */
public class RichText {

    private final String text;
    private final FormatRun[] runs;
    /**
     * Each marker other than -1 adds one character to the stored length, so "Sheet1" with marker 3
     * counts 7.
     */
    private final int firstPrefix;
    private final int secondPrefix;

    public RichText(String text) {
        // Plain text, with no runs and no markers.
        this(text, null, -1, -1);
    }

    public RichText(String text, FormatRun[] runs) {
        this(text, runs, -1, -1);
    }

    public RichText(String text, FormatRun[] runs, int firstPrefix, int secondPrefix) {
        this.text = text;
        // The runs array is kept as passed, not copied, and getRuns hands out the same array.
        this.runs = runs;
        this.firstPrefix = firstPrefix;
        this.secondPrefix = secondPrefix;
    }

    /** True for a character that can stand as the first leading marker. */
    public static boolean isFirstPrefix(int c) {
        return c == 1 || c == 3 || c == 4;
    }

    /** True for the self-reference marker. */
    public static boolean isSecondPrefix(int c) {
        return c == 2;
    }

    public String getText() {
        return text;
    }

    /** The font runs, or null for plain text. */
    public FormatRun[] getRuns() {
        return runs;
    }

    /** The first leading marker, or -1. */
    public int getPhoneticOffset() {
        return firstPrefix;
    }

    /** The second leading marker, or -1. */
    public int getPhoneticLength() {
        return secondPrefix;
    }

    public String toString() {
        return text;
    }
}
