/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;
import com.tf.drawing.openxml.drawingml.ex.model.objects.PictureShapeModel;

/**
 * The picture model a picture factory creates.
 */
public abstract class DefaultPictureShapeModel extends PictureModel implements PictureShapeModel {

    public DefaultPictureShapeModel(PictureInfo info, PictureData part) {
        super(info, part);
    }
}
