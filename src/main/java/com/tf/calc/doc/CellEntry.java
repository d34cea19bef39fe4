package com.tf.calc.doc;

/**
 * A part of a cell's comment, as the comment manager lists it: the author ({@link #AUTHOR}) or
 * the text ({@link #TEXT}).
 */
public class CellEntry {

    /**
     * AUTHOR and TEXT are the only types CommentManager creates; callers compare getType against
     * them.
     */
    public static final int AUTHOR = 1;
    public static final int TEXT = 2;

    private final int type;
    private final String text;

    public CellEntry(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
