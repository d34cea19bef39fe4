package com.tf.cvcalc.ctrl;

import com.tf.cvcalc.doc.CalcDocument;

/**
 * The sheet a drawing writer places its shapes and charts on; measures such as the anchor of a
 * rotated shape are taken against its columns and rows.
 */
public class ChartContext {

    private CalcDocument document;

    /**
     * Must be set before AnchorCalculator.rotateAnchor, which reads the sheet's columns and rows
     * through it.
     */
    public void setDocument(CalcDocument document) {
        this.document = document;
    }

    public CalcDocument getDocument() {
        return document;
    }
}
