/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import com.tf.drawing.DrawingShape;

/**
 * A VML shape with a text box.
 */
public class VmlTextboxModel extends VmlShapeModel {

    public VmlTextboxModel(DrawingShape shape) {
        super(shape);
        addChild(() -> {
            String style = getTextStyle();
            return style == null ? "<v:textbox/>" : "<v:textbox style=\"" + VmlAttributes.escape(style) + "\"/>";
        });
    }

    /** The style of the text box, or null. */
    protected String getTextStyle() {
        return "mso-direction-alt:auto";
    }
}
