/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.AdjustValueConverter;
import com.tf.drawing.openxml.drawingml.defaultImpl.FormulaArgument;
import com.tf.drawing.openxml.drawingml.defaultImpl.FormulaOperator;
import com.tf.drawing.openxml.drawingml.defaultImpl.GuideFormula;
import com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide;
import com.tf.drawing.openxml.drawingml.defaultImpl.ShapeTypeMapper;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.DefaultPictureFactory;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ShapeData;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextBody;
import com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties;
import com.tf.drawing.openxml.drawingml.ex.model.objects.LineProperties;
import com.tf.drawing.openxml.drawingml.ex.model.objects.PictureShapeModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Xfrm;
import com.tf.drawing.openxml.drawingml.simpletypes.ShapeType;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The shape properties of a drawing shape: its transform (the bounds the picture model of the
 * factory computes), preset geometry with adjust values, fill and outline, each filled by the
 * factory's applier.
 */
public class ShapeModel implements ShapeObject {

    private final DefaultPictureFactory factory;
    private DrawingShape shape;
    private ShapeData parts;

    public ShapeModel(DefaultPictureFactory factory) {
        this.factory = factory;
    }

    public void setShape(DrawingShape shape) {
        this.shape = shape;
        parts = null;
    }

    private ShapeData parts() {
        if (parts == null) {
            parts = new ShapeData();
            PictureShapeModel placer = factory.createPictureModel();
            if (placer instanceof PictureModel) {
                ((PictureModel) placer).setShape(shape);
                parts.setXfrm(((PictureModel) placer).computeXfrm());
            }
            parts.setPresetGeometry(ShapeTypeMapper.toShapeType(shape.getShapeType()));
            parts.setGuides(guides());
            DrawingShapeModel source = new DrawingShapeModel(shape);
            FillFormatModel fill = new FillFormatModel(factory.getResource());
            factory.getApplier().applyShapeModel(source, fill, null);
            parts.setFillProperties(fill.getFill() == null ? null : fill);
            LineFormatModel line = new LineFormatModel();
            factory.getApplier().applyShapeModel(source, line, null);
            parts.setLineProperties(line.hasFormat() ? line : null);
        }
        return parts;
    }

    private List<ShapeGuide> guides() {
        Integer[] values = new Integer[DrawingShape.ADJUST_KEYS.length];
        for (int i = 0; i < values.length; i++) {
            Object v = shape.getProperty(DrawingShape.ADJUST_KEYS[i]);
            values[i] = v instanceof Number ? ((Number) v).intValue() : null;
        }
        Rectangle bounds = parts.getXfrm() == null ? new Rectangle() : new Rectangle(parts.getXfrm().getOffset(), parts.getXfrm().getExtent());
        Map<String, Integer> map = AdjustValueConverter.toGuideValues(values, shape.getShapeType(), bounds.width, bounds.height);
        List<ShapeGuide> guides = new ArrayList<>();
        map.forEach((name, value) -> {
            ShapeGuide g = new ShapeGuide();
            g.setName(name);
            GuideFormula f = new GuideFormula();
            f.setOperator(FormulaOperator.VAL);
            f.addArgument(new FormulaArgument(value));
            g.setFormula(f);
            guides.add(g);
        });
        return guides;
    }

    public Xfrm getXfrm() {
        return parts().getXfrm();
    }

    public ShapeType getPresetGeometry() {
        return parts().getPresetGeometry();
    }

    public List<ShapeGuide> getGuides() {
        return parts().getGuides();
    }

    public FillProperties getFillProperties() {
        return parts().getFillProperties();
    }

    public LineProperties getLineProperties() {
        return parts().getLineProperties();
    }

    /** A shape model carries no text; the text holder does. */
    public TextBody getTextBody() {
        return null;
    }
}
