/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.export;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.vml.model.ShapeTypeModel;
import com.tf.drawing.vml.model.VmlGroupModel;
import com.tf.drawing.vml.model.VmlLine;
import com.tf.drawing.vml.model.VmlOval;
import com.tf.drawing.vml.model.VmlRectangle;
import com.tf.drawing.vml.model.VmlShape;

/**
 * Writes a drawing shape, groups with their shapes, as VML. Each shape gets the model the
 * factory method for its kind creates; a host overrides them to write its own models.
 */
public class VmlShapeExporter {

    private final DrawingShape shape;

    public VmlShapeExporter(DrawingShape shape) {
        this.shape = shape;
    }

    /** The shape as VML, its v:shapetype first when the shape asks for one. */
    public String toVml() {
        return toVml(shape);
    }

    private String toVml(DrawingShape s) {
        String type = s.getBooleanProperty(DrawingShape.USE_SHAPE_TYPE) && s.getShapeType() != 0
                ? new ShapeTypeModel(s).toXml(false) : "";
        return type + createModel(s).toVml();
    }

    private VmlShape createModel(DrawingShape s) {
        if (s instanceof GroupShape) {
            VmlGroupModel group = createGroupModel(s);
            GroupShape g = (GroupShape) s;
            for (int i = 0; i < g.getChildren().size(); i++) {
                DrawingShape child = g.getChildren().get(i);
                group.addChild(() -> toVml(child));
            }
            return group;
        }
        if (s.getClientData() != null) {
            return createClientDataModel(s);
        }
        switch (s.getShapeType()) {
            case 0:
                return createPolyLineModel(s);
            case 1:
                return createRectModel(s);
            case 2:
                return createRoundRectModel(s);
            case 3:
                return createOvalModel(s);
            case 20:
                return createLineModel(s);
            case 75:
                return createImageModel(s);
            default:
                return createShapeModel(s);
        }
    }

    /** A shape of a type with no model of its own. */
    protected VmlShape createShapeModel(DrawingShape s) {
        return new VmlShape(s);
    }

    protected VmlShape createRectModel(DrawingShape s) {
        return new VmlRectangle(s);
    }

    /** Written as v:shape of type 2, which Office draws as a rounded rectangle. */
    protected VmlShape createRoundRectModel(DrawingShape s) {
        return new VmlShape(s);
    }

    protected VmlShape createOvalModel(DrawingShape s) {
        return new VmlOval(s);
    }

    protected VmlShape createLineModel(DrawingShape s) {
        return new VmlLine(s);
    }

    /** A free-form shape (type 0). */
    protected VmlShape createPolyLineModel(DrawingShape s) {
        return new VmlShape(s);
    }

    /** A picture frame; the library knows no relationship for its picture. */
    protected VmlShape createImageModel(DrawingShape s) {
        return new VmlShape(s);
    }

    /** A shape that carries the host's client data. */
    protected VmlShape createClientDataModel(DrawingShape s) {
        return new VmlShape(s);
    }

    protected VmlGroupModel createGroupModel(DrawingShape s) {
        return new VmlGroupModel(s);
    }
}
