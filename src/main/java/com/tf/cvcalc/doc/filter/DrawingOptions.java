package com.tf.cvcalc.doc.filter;

/**
 * What the OfficeArt drawing record (FDG) of a sheet's drawing says: how many shapes it holds
 * and the last shape id given out.
 */
public class DrawingOptions {

    private final int shapeCount;
    private final int lastShapeId;

    /**
     * Both values are stored as given, without any check between them.
     */
    public DrawingOptions(int shapeCount, int lastShapeId) {
        this.shapeCount = shapeCount;
        this.lastShapeId = lastShapeId;
    }
}
