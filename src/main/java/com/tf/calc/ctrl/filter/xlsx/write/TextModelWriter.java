/*
 * Picture model writer that adds nothing of its own: the constructor passes the picture info and
 * data straight to PictureModelWriter.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.PictureModelWriter;

public class TextModelWriter extends PictureModelWriter {

    public TextModelWriter(PictureInfo _context, PictureData _doc) {
        super(_context, _doc);
    }
}
