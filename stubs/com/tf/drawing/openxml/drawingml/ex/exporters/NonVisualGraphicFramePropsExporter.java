/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualGraphicFrameProps;

/**
 * Writes nvGraphicFramePr; a subclass writes its children, cNvPr and then cNvGraphicFramePr.
 */
public class NonVisualGraphicFramePropsExporter extends ElementExporter {

    /** @param qualifiedTag the tag with its prefix, such as xdr:nvGraphicFramePr */
    public NonVisualGraphicFramePropsExporter(NonVisualGraphicFrameProps props, String qualifiedTag) {
        super(props, qualifiedTag);
    }
}
