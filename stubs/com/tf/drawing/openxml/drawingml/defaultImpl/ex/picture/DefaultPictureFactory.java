/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.ShapeModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.ImportContext;
import com.tf.drawing.openxml.drawingml.ex.model.objects.PictureShapeModel;

/**
 * Creates the models of shapes and pictures that export a host's drawing shapes; the applier
 * fills them and the resource names the part they are written into.
 */
public abstract class DefaultPictureFactory implements PictureInfo {

    private final ModelApplier applier;
    private final ImportContext resource;

    public DefaultPictureFactory(ModelApplier applier, ImportContext resource) {
        this.applier = applier;
        this.resource = resource;
    }

    public ModelApplier getApplier() {
        return applier;
    }

    public ImportContext getResource() {
        return resource;
    }

    /** A model of the shape properties of a shape. */
    public ShapeModel createShapeModel() {
        return new ShapeModel(this);
    }

    /** A model of a picture; it also places the shapes of the other models. */
    public abstract PictureShapeModel createPictureModel();
}
