/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture;

import com.tf.drawing.openxml.drawingml.ex.ExportModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeModel;

/**
 * Fills export models from the document's shapes; the host implements it.
 */
public abstract class ModelApplier {

    /**
     * Copies what the model needs from the shape of the source into the model.
     * @param sprite host data for the model, or null
     */
    public abstract void applyShapeModel(ShapeModel shapeModel, ExportModel model, Object sprite);
}
