/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;
import com.tf.drawing.openxml.drawingml.simpletypes.ShapeType;

/**
 * A model that builds a shape object of a preset geometry; subclasses give the geometry.
 */
public abstract class BasePictureModel extends DefaultBlipModel {

    private final PictureInfo info;
    private final PictureData data;
    private final ShapeConverter converter = new ShapeConverter();

    public BasePictureModel(PictureInfo info, PictureData data) {
        this.info = info;
        this.data = data;
    }

    public PictureInfo getInfo() {
        return info;
    }

    public PictureData getData() {
        return data;
    }

    public abstract ShapeObject createShape();

    public abstract ShapeType getPresetType();

    public ShapeConverter getObjectFactory() {
        return converter;
    }

    public ShapeConverter getShapeConverter() {
        return converter;
    }
}
