package com.tf.cvcalc.doc;

/**
 * A text of the workbook's shared-string table, with the runs of its rich-text fonts, if any.
 */
public class SharedString {

    private final String text;
    private final Object runs;

    public SharedString(String text) {
        // Plain text: the runs stay null, which getRuns reports as plain.
        this(text, null);
    }

    public SharedString(String text, Object runs) {
        this.text = text;
        this.runs = runs;
    }

    public String getText() {
        return text;
    }

    /** The rich-text runs, or null for plain text. */
    public Object getRuns() {
        return runs;
    }

    public String toString() {
        // The text alone; rich-text runs do not appear here.
        return text;
    }
}
