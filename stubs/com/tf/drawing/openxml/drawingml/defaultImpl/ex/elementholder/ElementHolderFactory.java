/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.GeometryElement;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.PictureHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ShapeHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.TextHolder;

/**
 * Creates the element models of a host: holders of shapes, pictures and text, which belong to
 * the factory.
 */
public abstract class ElementHolderFactory implements ElementHolder {

    public abstract ShapeHolder createShapeHolder();

    public abstract PictureHolder createPictureHolder();

    public abstract TextHolder createTextHolder();

    public GeometryElement createGeometryElement() {
        return new GeometryElement();
    }
}
