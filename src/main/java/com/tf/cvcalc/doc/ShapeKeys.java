package com.tf.cvcalc.doc;

/**
 * Keys of the properties a sheet sets on its shapes.
 */
public final class ShapeKeys {

    /** Set on shapes kept as VML (notes, form controls), which go to the legacy drawing part. */
    public static final int VML = 0x10005;

    /**
     * No instances; the class only holds constant keys.
     */
    private ShapeKeys() {
    }
}
