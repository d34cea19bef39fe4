/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.BlipFillProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.BlipProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ShapeData;
import com.tf.drawing.openxml.drawingml.ex.ExportModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.BlipFill;
import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualDrawingProps;
import com.tf.drawing.openxml.drawingml.ex.model.objects.PictureObject;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Xfrm;
import com.tf.drawing.openxml.drawingml.simpletypes.ShapeType;

import java.awt.Rectangle;

/**
 * A picture (pic) of a picture-frame shape: its name, the picture by the relationship the part
 * registered for it, stretched over a rectangle, and its outline when the shape sets one.
 */
public abstract class PictureModel implements PictureObject, ExportModel {

    private final PictureInfo info;
    private final PictureData part;
    private DrawingShape shape;

    public PictureModel(PictureInfo info, PictureData part) {
        this.info = info;
        this.part = part;
    }

    public void setShape(DrawingShape shape) {
        this.shape = shape;
    }

    public DrawingShape getShape() {
        return shape;
    }

    public NonVisualDrawingProps getNonVisualPictureProperties() {
        Object name = shape.getProperty(DrawingShape.NAME);
        Object descr = shape.getProperty(DrawingShape.DESCRIPTION);
        return new NonVisualDrawingProps(shape.getShapeId(), name == null ? "Picture " + shape.getShapeId() : name.toString(),
                descr == null ? null : descr.toString());
    }

    public BlipFill getBlipFill() {
        return new BlipFillProperties(new BlipProperties(part.getRelationshipId()), false);
    }

    public ShapeObject getShapeProperties() {
        ShapeData data = new ShapeData();
        data.setXfrm(computeXfrm());
        data.setPresetGeometry(new ShapeType("rect"));
        LineFormatModel line = new LineFormatModel();
        info.getApplier().applyShapeModel(new DrawingShapeModel(shape), line, null);
        if (line.hasFormat() && shape.getProperty(LineFormat.FLAGS) != null) {
            data.setLineProperties(line);
        }
        return data;
    }

    /** The transform of the shape, the bounds placed by the applier; null when they are unknown. */
    Xfrm computeXfrm() {
        info.getApplier().applyShapeModel(new DrawingShapeModel(shape), this, null);
        Rectangle bounds = computeXfrmBounds();
        return bounds == null ? null : new Xfrm(bounds, (int) Math.round(shape.getRotation() * 60000) % 21600000,
                shape.hasFlag(DrawingShape.FLIP_H), shape.hasFlag(DrawingShape.FLIP_V));
    }

    /** The bounds of the shape in EMU, or null. */
    protected Rectangle computeXfrmBounds() {
        return null;
    }
}
