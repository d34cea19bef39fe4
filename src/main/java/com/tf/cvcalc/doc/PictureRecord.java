package com.tf.cvcalc.doc;

import com.tf.common.imageutil.ImageData;

/**
 * A picture of a workbook's drawing group, as a binary file stores it (a BLIP store entry).
 */
public class PictureRecord {

    private final ImageData image;

    public PictureRecord(ImageData image) {
        // The image object is kept as passed, not copied, so changes to it show here.
        this.image = image;
    }

    public ImageData getImage() {
        return image;
    }
}
