package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The comments of a sheet, in the order they were added.
 */
public class CommentSet implements Iterable<Comment> {

    private final List<Comment> comments = new ArrayList<>();

    public int getCount() {
        return comments.size();
    }

    public Iterator<Comment> iterator() {
        return comments.iterator();
    }

    public void add(Comment comment) {
        comments.add(comment);
    }

    /** The comment of the cell, or null. */
    public Comment find(int row, int column) {
        // Nothing prevents two comments on one cell; the first one added is returned.
        for (Comment c : comments) {
            if (c.getRow() == row && c.getColumn() == column) {
                return c;
            }
        }
        return null;
    }
}
