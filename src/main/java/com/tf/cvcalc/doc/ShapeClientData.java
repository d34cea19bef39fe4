package com.tf.cvcalc.doc;

/**
 * What a sheet keeps with a shape: the cells it lies over.
 */
public class ShapeClientData {

    private final AnchorPosition anchor;

    public ShapeClientData(AnchorPosition anchor) {
        // Kept as given; null is not rejected.
        this.anchor = anchor;
    }

    public AnchorPosition getAnchor() {
        return anchor;
    }
}
