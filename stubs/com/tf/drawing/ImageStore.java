/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import com.tf.common.imageutil.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a workbook's drawings; shapes refer to them by id, starting at 1.
 */
public class ImageStore {

    private final List<ImageData> images = new ArrayList<>();

    /** Adds the picture and returns its id. */
    public int addImage(ImageData image) {
        images.add(image);
        return images.size();
    }

    /** The picture with the id, or null. */
    public ImageData getImage(int id) {
        return id >= 1 && id <= images.size() ? images.get(id - 1) : null;
    }
}
