/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.RelativeBounds;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Blip;
import com.tf.drawing.openxml.drawingml.ex.model.objects.BlipFill;

/**
 * A picture fill of the whole picture, tiled or stretched.
 */
public class BlipFillProperties implements BlipFill {

    private final Blip blip;
    private final boolean tile;

    public BlipFillProperties(Blip blip, boolean tile) {
        this.blip = blip;
        this.tile = tile;
    }

    public Blip getBlip() {
        return blip;
    }

    public RelativeBounds getSourceRect() {
        return null;
    }

    public String getFillMode() {
        return tile ? "tile" : "stretch";
    }

    public Integer getDpi() {
        return null;
    }

    public Boolean getRotateWithShape() {
        return Boolean.TRUE;
    }
}
