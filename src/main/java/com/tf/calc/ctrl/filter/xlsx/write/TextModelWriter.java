package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureContext;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureDocument;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.PictureModelWriter;

/**
 * Adds nothing to PictureModelWriter. It only passes the context and document to the parent
 * constructor.
 */
public class TextModelWriter extends PictureModelWriter {

    public TextModelWriter(PictureContext _context, PictureDocument _doc) {
        super(_context, _doc);
    }
}
