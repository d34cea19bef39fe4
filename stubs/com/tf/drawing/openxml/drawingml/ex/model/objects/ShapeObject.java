/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

import com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextBody;
import com.tf.drawing.openxml.drawingml.simpletypes.ShapeType;

import java.util.List;

/**
 * What a shape's spPr and txBody are written from; null parts are left out.
 */
public interface ShapeObject {

    /** The transform, or null. */
    Xfrm getXfrm();

    /** The preset geometry, or null. */
    ShapeType getPresetGeometry();

    /** The adjust values of the preset geometry. */
    List<ShapeGuide> getGuides();

    FillProperties getFillProperties();

    LineProperties getLineProperties();

    TextBody getTextBody();
}
