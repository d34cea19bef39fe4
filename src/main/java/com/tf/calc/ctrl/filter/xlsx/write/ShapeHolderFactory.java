/*
 * Factory that plugs this package's writers into the DrawingML element-holder framework. Shape
 * holders are DrawingObjectWriter, picture holders are ClipModel and text holders are
 * ShapeElementHolder, and each is handed this factory instance.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.ElementHolderFactory;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.PictureHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ShapeHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.TextHolder;

public class ShapeHolderFactory extends ElementHolderFactory {

    public ShapeHolder createShapeHolder() {

        return new DrawingObjectWriter(this);
    }

    public PictureHolder createPictureHolder() {
        return new ClipModel(this);
    }

    @Override
    public TextHolder createTextHolder() {
        return new ShapeElementHolder(this);
    }
}
