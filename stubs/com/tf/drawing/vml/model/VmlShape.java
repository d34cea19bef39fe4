/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.FillFormat;
import com.tf.drawing.GroupShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.vml.parser.VmlAttributeNames;
import com.tf.drawing.vml.parser.VmlTagNames;

import java.awt.Color;

/**
 * A drawing shape written as a VML element: id, style and fill and stroke attributes from the
 * shape, then its pieces (v:fill, v:stroke and what subclasses add), a picture reference and
 * inner content.
 */
public class VmlShape {

    private static final String[] DASH_STYLES = {"solid", "shortdash", "shortdot", "shortdashdot",
        "shortdashdotdot", "dot", "dash", "longdash", "dashdot", "longdashdot", "longdashdotdot"};

    protected final DrawingShape drawingShape;
    protected String tagName = VmlTagNames.SHAPE;
    protected VmlComponent[] childElements = new VmlComponent[0];
    private final VmlCommonAttributes commonAttributes = new VmlCommonAttributes();
    private final VmlAttributes extendedAttributes = new VmlAttributes();
    private String shapeType;

    public VmlShape(DrawingShape shape) {
        drawingShape = shape;
        commonAttributes.setId(getShapeId());
        VmlStyle style = commonAttributes.getStyle();
        style.setRotation(shape.getRotation());
        String flip = (shape.hasFlag(DrawingShape.FLIP_H) ? "x " : "") + (shape.hasFlag(DrawingShape.FLIP_V) ? "y" : "");
        style.setFlip(flip.isEmpty() ? null : flip.trim());
        if (shape.isHidden()) {
            style.setVisibility("hidden");
        }
        if (shape.getBooleanProperty(DrawingShape.USE_SHAPE_TYPE) && shape.getShapeType() != 0) {
            shapeType = "#_x0000_t" + shape.getShapeType();
        } else if (shape.getShapeType() != 0) {
            extendedAttributes.set(VmlAttributeNames.SHAPE_TYPE, Integer.toString(shape.getShapeType()));
        }
        if (!(shape instanceof GroupShape)) {
            applyFormats();
        }
    }

    private void applyFormats() {
        FillFormat fill = drawingShape.getFillFormat();
        if (fill.isFilled()) {
            extendedAttributes.set("fillcolor", hex(fill.getForegroundColor().toColor(drawingShape)));
        } else {
            extendedAttributes.set("filled", "f");
        }
        LineFormat line = drawingShape.getLineFormat();
        if (line.isLined()) {
            extendedAttributes.set("strokecolor", hex(line.getColor().toColor(drawingShape)));
            extendedAttributes.set("strokeweight", line.getWidth() / 12700f + "pt");
        } else {
            extendedAttributes.set("stroked", "f");
        }
        addChild(this::fillXml);
        addChild(this::strokeXml);
    }

    /** v:fill for what the fillcolor attribute cannot say: opacity and gradients. */
    private String fillXml() {
        FillFormat fill = drawingShape.getFillFormat();
        if (!fill.isFilled()) {
            return null;
        }
        VmlAttributes a = new VmlAttributes();
        if (fill.getForegroundOpacity() < 1) {
            a.set("opacity", Math.round(fill.getForegroundOpacity() * 65536) + "f");
        }
        int type = fill.getType();
        if (type >= 4 && type <= 8) {
            a.set("color2", hex(fill.getBackgroundColor().toColor(drawingShape)));
            a.set("type", type == 5 || type == 6 ? "gradientRadial" : "gradient");
            a.set("angle", Long.toString(Math.round(fill.getAngle())));
            a.set("focus", Math.round(fill.getFocus()) + "%");
        }
        String attrs = a.toAttributeString();
        return attrs.isEmpty() ? null : "<v:fill" + attrs + "/>";
    }

    /** v:stroke for a dashed line. */
    private String strokeXml() {
        LineFormat line = drawingShape.getLineFormat();
        int dash = line.getDashing();
        return line.isLined() && dash > 0 && dash < DASH_STYLES.length
                ? "<v:stroke dashstyle=\"" + DASH_STYLES[dash] + "\"/>" : null;
    }

    static String hex(Color c) {
        return String.format("#%06x", c.getRGB() & 0xFFFFFF);
    }

    public void addChild(VmlComponent child) {
        VmlComponent[] a = java.util.Arrays.copyOf(childElements, childElements.length + 1);
        a[childElements.length] = child;
        childElements = a;
    }

    public VmlComponent[] getChildElements() {
        return childElements;
    }

    public VmlCommonAttributes getCommonAttributes() {
        return commonAttributes;
    }

    /** The attributes beyond the common ones: shape type number, fill and stroke. */
    public VmlAttributes getExtendedAttributes() {
        return extendedAttributes;
    }

    public VmlStyle getStyle() {
        return commonAttributes.getStyle();
    }

    /** Refers the shape to a v:shapetype, such as "#_x0000_t202". */
    public void setShapeType(String type) {
        shapeType = type;
    }

    /** The VML id of the shape. */
    public String getShapeId() {
        return "_x0000_s" + drawingShape.getShapeId();
    }

    protected String getTypeAttribute() {
        return shapeType == null ? null : "type=\"" + shapeType + "\"";
    }

    /** Attributes particular to the element kind, or null. */
    protected String getSecondaryAttribute() {
        return null;
    }

    /** Content written after the pieces, or null. */
    protected String getInnerContent() {
        return null;
    }

    /** The relationship id of the shape's picture, or null for no v:imagedata. */
    protected String getImageRelationId() {
        return null;
    }

    protected String getImageTitle() {
        return null;
    }

    /** The shape as a VML element. */
    public String toVml() {
        return toXml(true);
    }

    /**
     * The element; the common and extended attributes are written only with enableSoleXML.
     */
    public String toXml(boolean enableSoleXML) {
        StringBuilder b = new StringBuilder("<").append(tagName);
        if (enableSoleXML) {
            b.append(commonAttributes.toAttributeString()).append(extendedAttributes.toAttributeString());
        }
        String type = getTypeAttribute();
        if (type != null) {
            b.append(' ').append(type.trim());
        }
        String secondary = getSecondaryAttribute();
        if (secondary != null) {
            b.append(' ').append(secondary);
        }
        b.append('>');
        for (VmlComponent c : childElements) {
            String x = c.getXml();
            if (x != null) {
                b.append(x);
            }
        }
        String relId = getImageRelationId();
        if (relId != null) {
            b.append("<v:imagedata o:relid=\"").append(relId).append('"');
            if (getImageTitle() != null) {
                b.append(" o:title=\"").append(VmlAttributes.escape(getImageTitle())).append('"');
            }
            b.append("/>");
        }
        String inner = getInnerContent();
        if (inner != null) {
            b.append(inner);
        }
        return b.append("</").append(tagName).append('>').toString();
    }
}
