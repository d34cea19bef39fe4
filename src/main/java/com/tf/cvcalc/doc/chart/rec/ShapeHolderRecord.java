package com.tf.cvcalc.doc.chart.rec;

import com.tf.drawing.DrawingShape;

/**
 * The picture, texture or gradient fill of a chart element (BIFF8 GelFrame record, 0x1066), held
 * as the drawing shape whose fill and line formats the record's Office Drawing properties give.
 */
public class ShapeHolderRecord {

    /**
     * Holds the shape itself, so changes to it show wherever this record is used.
     */
    private final DrawingShape shape;

    public ShapeHolderRecord(DrawingShape shape) {
        this.shape = shape;
    }

    public DrawingShape getShape() {
        return shape;
    }
}
