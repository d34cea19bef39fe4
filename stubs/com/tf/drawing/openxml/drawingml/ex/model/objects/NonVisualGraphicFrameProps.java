/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

/**
 * The non-visual properties of a graphic frame (nvGraphicFramePr): its cNvPr and the locks of
 * its cNvGraphicFramePr.
 */
public class NonVisualGraphicFrameProps {

    private final NonVisualDrawingProps drawingProps;
    private final String[] locks;

    /** @param locks the graphicFrameLocks attributes that are set, such as noGrp */
    public NonVisualGraphicFrameProps(NonVisualDrawingProps drawingProps, String... locks) {
        this.drawingProps = drawingProps;
        this.locks = locks;
    }

    public NonVisualDrawingProps getDrawingProps() {
        return drawingProps;
    }

    public String[] getGraphicFrameProps() {
        return locks;
    }
}
