package com.tf.cvcalc.doc;

import com.tf.drawing.ClientAnchor;

/**
 * The anchor of a shape on a sheet, which gives the cells the shape lies over.
 */
public interface ShapeAnchor extends ClientAnchor {

    /**
     * The cell-based form of the anchor, beside the ClientAnchor one.
     */
    CellAnchor getCellAnchor();
}
