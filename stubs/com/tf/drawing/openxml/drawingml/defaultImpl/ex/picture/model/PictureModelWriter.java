/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;
import com.tf.drawing.openxml.drawingml.ex.model.objects.TextModel;

/**
 * A text placeholder model, with the factory and part it belongs to.
 */
public class PictureModelWriter implements TextModel {

    private final PictureInfo info;
    private final PictureData data;

    public PictureModelWriter(PictureInfo info, PictureData data) {
        this.info = info;
        this.data = data;
    }

    public PictureInfo getInfo() {
        return info;
    }

    public PictureData getData() {
        return data;
    }
}
