/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ShapeData;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Xfrm;

import java.util.List;

/**
 * Creates the shape objects of picture models and fills them with a model's geometry.
 */
public class ShapeConverter {

    public ShapeObject createShapeObject() {
        return new ShapeData();
    }

    /**
     * Gives the shape object the model's preset geometry, the guides and the transform.
     * @param xfrm the transform, or null for none
     */
    public void convert(BasePictureModel model, ShapeObject shape, Xfrm xfrm, List<ShapeGuide> guides) {
        ShapeData data = (ShapeData) shape;
        data.setPresetGeometry(model.getPresetType());
        data.setGuides(guides);
        data.setXfrm(xfrm);
    }
}
