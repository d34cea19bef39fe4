/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The picture a picture frame shows.
 */
public class PictureFormat {

    /** Property: the id of the picture in the workbook's image store (0: none). */
    public static final int IMAGE_ID = 260;

    private final ShapeInfo shape;

    public PictureFormat(ShapeInfo shape) {
        this.shape = shape;
    }

    public int getImageId() {
        return AbstractShape.intValue(shape, IMAGE_ID, 0);
    }
}
