package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellReference;
import com.tf.cvcalc.doc.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the comments of the cells of a workbook's sheets.
 */
public class CommentManager {

    /** The author and text entries of the comment of the cell; empty if it has none. */
    public List<CellEntry> getComments(CalcSheet sheet, CellReference cell) {
        List<CellEntry> entries = new ArrayList<>();
        // find takes the row first, then the column.
        Comment comment = sheet.getComments().find(cell.getRow(), cell.getColumn());
        // A cell with a comment always gives two entries, author first, then text.
        if (comment != null) {
            entries.add(new CellEntry(CellEntry.AUTHOR, comment.getAuthor()));
            entries.add(new CellEntry(CellEntry.TEXT, comment.getText()));
        }
        return entries;
    }
}
