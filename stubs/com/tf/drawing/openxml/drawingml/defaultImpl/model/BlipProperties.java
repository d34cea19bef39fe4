/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.ex.model.objects.Blip;

/**
 * A picture embedded by relationship id.
 */
public class BlipProperties implements Blip {

    private final String embedId;

    public BlipProperties(String embedId) {
        this.embedId = embedId;
    }

    public String getEmbedId() {
        return embedId;
    }

    public String getLinkId() {
        return null;
    }

    public String getCompressionState() {
        return null;
    }
}
