/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.DrawingContainer;
import com.tf.drawing.GroupShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;

import java.awt.Rectangle;

/**
 * A picture model that places its shape by bounds the host computes, given the group the
 * shape is in.
 */
public abstract class PictureShape extends DefaultPictureShapeModel {

    public PictureShape(PictureInfo info, PictureData part) {
        super(info, part);
    }

    /** The bounds of the shape in EMU, within the group (null for a shape in no group). */
    protected abstract Rectangle computeBounds(GroupShape group);

    protected abstract void setBounds(Rectangle bounds);

    /** The bounds the applier placed, or null. */
    protected abstract Rectangle getBounds();

    /** The computed bounds; null for a shape in no group without placed bounds. */
    @Override
    protected Rectangle computeXfrmBounds() {
        DrawingContainer c = getShape().getContainer();
        GroupShape group = c instanceof GroupShape ? (GroupShape) c : null;
        return getBounds() == null && group == null ? null : computeBounds(group);
    }
}
