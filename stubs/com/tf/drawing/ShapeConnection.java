/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * How a connector is glued: the shape and connection site at each end; -1 for a loose end.
 */
public class ShapeConnection {

    private final int startShapeId;
    private final int startSiteIndex;
    private final int endShapeId;
    private final int endSiteIndex;

    public ShapeConnection(int startShapeId, int startSiteIndex, int endShapeId, int endSiteIndex) {
        this.startShapeId = startShapeId;
        this.startSiteIndex = startSiteIndex;
        this.endShapeId = endShapeId;
        this.endSiteIndex = endSiteIndex;
    }

    public int getStartShapeId() {
        return startShapeId;
    }

    public int getStartSite() {
        return startSiteIndex;
    }

    public int getEndShapeId() {
        return endShapeId;
    }

    public int getEndSite() {
        return endSiteIndex;
    }
}
