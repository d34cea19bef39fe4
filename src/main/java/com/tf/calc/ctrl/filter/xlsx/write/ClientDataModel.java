package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.Comment;
import com.tf.drawing.DrawingShape;

/**
 * A VML shape that carries the sheet's client data (x:ClientData): where the shape is anchored,
 * and for the note of a comment its cell and whether it is shown.
 */
public class ClientDataModel extends VmlShapeModel {

    /**
     * @param document the sheet whose comments are searched for the one the shape is the note of
     * @param sheetName the name of the sheet
     */
    public ClientDataModel(DrawingShape shape, CalcDocument document, String sheetName) {
        super(shape);
        // Stays null when the shape is not the note of any comment.
        Comment note = null;
        // Shapes are matched by identity, and the loop does not stop early, so the last matching
        // comment wins.
        for (Comment c : document.getComments()) {
            if (c.getShape() == shape) {
                note = c;
            }
        }
        addChild(new VmlClientData(shape, note));
    }
}
