/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide;
import com.tf.drawing.openxml.drawingml.ex.model.objects.LineProperties;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Xfrm;
import com.tf.drawing.openxml.drawingml.simpletypes.ShapeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a shape to write, as set.
 */
public class ShapeData implements ShapeObject {

    private Xfrm xfrm;
    private ShapeType presetGeometry;
    private List<ShapeGuide> guides = new ArrayList<>();
    private com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties fillProperties;
    private LineProperties lineProperties;
    private TextBody textBody;

    public Xfrm getXfrm() {
        return xfrm;
    }

    public void setXfrm(Xfrm xfrm) {
        this.xfrm = xfrm;
    }

    public ShapeType getPresetGeometry() {
        return presetGeometry;
    }

    public void setPresetGeometry(ShapeType presetGeometry) {
        this.presetGeometry = presetGeometry;
    }

    public List<ShapeGuide> getGuides() {
        return guides;
    }

    public void setGuides(List<ShapeGuide> guides) {
        this.guides = guides;
    }

    public com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties getFillProperties() {
        return fillProperties;
    }

    public void setFillProperties(com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties fill) {
        fillProperties = fill;
    }

    public LineProperties getLineProperties() {
        return lineProperties;
    }

    public void setLineProperties(LineProperties lineProperties) {
        this.lineProperties = lineProperties;
    }

    public TextBody getTextBody() {
        return textBody;
    }

    public void setTextBody(TextBody textBody) {
        this.textBody = textBody;
    }
}
