package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingContainer;

/**
 * A document with a drawing: the drawing container that holds its shapes is set on it by
 * whatever reads or builds the drawing.
 */
public interface DrawingDocument {

    /**
     * Until this is called, getDrawingContext may return null.
     */
    void setDrawingContext(DrawingContainer drawing);

    /** The drawing, or null when the document has none. */
    DrawingContainer getDrawingContext();
}
