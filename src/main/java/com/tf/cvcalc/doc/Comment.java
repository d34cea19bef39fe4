package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingShape;

/**
 * A cell comment (note): its cell, author, plain text, whether it shows all the time, and the
 * note shape that draws it, whose client text box holds the formatted text.
 */
public class Comment {

    private final int row;
    private final int column;
    private final String author;
    private final String text;
    private boolean visible;
    /**
     * Set separately from the comment itself, so it may still be null.
     */
    private DrawingShape shape;

    public Comment(int row, int column, String author, String text) {
        this.row = row;
        this.column = column;
        this.author = author;
        this.text = text;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    /** True if the comment shows all the time, not only when the cell is pointed at. */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The note shape, or null before the drawing is read. */
    public DrawingShape getShape() {
        return shape;
    }

    public void setShape(DrawingShape shape) {
        this.shape = shape;
    }
}
