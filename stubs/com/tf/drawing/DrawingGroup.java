/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * What the drawings of a workbook share: the pictures and the colour map.
 */
public class DrawingGroup {

    private final ImageStore imageStore = new ImageStore();
    private final ColorMap colorMap = new ColorMap();

    public ImageStore getImageStore() {
        return imageStore;
    }

    public ColorMap getColorMap() {
        return colorMap;
    }
}
