/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ColorChoice;
import com.tf.drawing.openxml.drawingml.ex.ExportModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.LineProperties;

/**
 * The outline of a shape, from its line format.
 */
public class LineFormatModel implements ExportModel, LineProperties {

    private static final String[] DASHES = {"solid", "sysDash", "sysDot", "sysDashDot", "sysDashDotDot",
        "dot", "dash", "lgDash", "dashDot", "lgDashDot", "lgDashDotDot"};

    private LineFormat lineFormat;
    private DrawingShape shape;

    public void setLineFormat(LineFormat lineFormat) {
        this.lineFormat = lineFormat;
    }

    public void setShape(DrawingShape shape) {
        this.shape = shape;
    }

    /** True once a line format is set. */
    public boolean hasFormat() {
        return lineFormat != null;
    }

    public boolean isLined() {
        return lineFormat.isLined();
    }

    public int getWidth() {
        return lineFormat.getWidth();
    }

    public ColorChoice getColor() {
        return ColorChoice.of(lineFormat.getColor().toColor(shape, (int) Math.round(lineFormat.getOpacity() * 255)));
    }

    public String getDash() {
        int d = lineFormat.getDashing();
        return d >= 0 && d < DASHES.length ? DASHES[d] : "solid";
    }
}
