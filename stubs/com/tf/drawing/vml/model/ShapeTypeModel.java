/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.vml.model;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.parser.VmlAttributeNames;
import com.tf.drawing.vml.parser.VmlTagNames;

import java.awt.Dimension;

/**
 * The v:shapetype that defines a shape's type, which v:shape elements refer to by id.
 */
public class ShapeTypeModel {

    /** Property: the width of the geometry's coordinate space (21600 by default). */
    public static final int GEO_RIGHT = 322;
    /** Property: the height of the geometry's coordinate space (21600 by default). */
    public static final int GEO_BOTTOM = 323;
    private static final String RECT_PATH = "m,l,21600r21600,l21600,xe";

    protected final DrawingShape drawingShape;

    public ShapeTypeModel(DrawingShape drawingShape) {
        this.drawingShape = drawingShape;
    }

    public int getShapeType() {
        return drawingShape.getShapeType();
    }

    /** The ten adjust values; 0 where the shape sets none. */
    public int[] getAdjustValues() {
        int[] v = new int[DrawingShape.ADJUST_KEYS.length];
        for (int i = 0; i < v.length; i++) {
            Object a = drawingShape.getProperty(DrawingShape.ADJUST_KEYS[i]);
            v[i] = a instanceof Number ? ((Number) a).intValue() : 0;
        }
        return v;
    }

    public ShapeGeometry getGeometry() {
        return new ShapeGeometry(new Dimension(size(GEO_RIGHT), size(GEO_BOTTOM)));
    }

    private int size(int key) {
        Object v = drawingShape.getProperty(key);
        return v instanceof Number ? ((Number) v).intValue() : 21600;
    }

    /** The path of the rectangle and text box types; null for the types Office knows by number. */
    public String getPath() {
        return getShapeType() == 1 || getShapeType() == 202 ? RECT_PATH : null;
    }

    /** The attributes of the shapetype. */
    protected String buildShapeTypeString() {
        StringBuilder b = new StringBuilder("id=\"_x0000_t").append(getShapeType()).append('"');
        Dimension size = getGeometry().getCoordSize();
        b.append(" coordsize=\"").append(size.width).append(',').append(size.height).append('"');
        b.append(' ').append(VmlAttributeNames.SHAPE_TYPE).append("=\"").append(getShapeType()).append('"');
        int[] adj = getAdjustValues();
        int n = adj.length;
        while (n > 0 && adj[n - 1] == 0) {
            n--;
        }
        if (n > 0) {
            b.append(" adj=\"");
            for (int i = 0; i < n; i++) {
                b.append(i == 0 ? "" : ",").append(adj[i]);
            }
            b.append('"');
        }
        if (getPath() != null) {
            b.append(" path=\"").append(getPath()).append('"');
        }
        return b.toString();
    }

    /**
     * The v:shapetype element; with enableSoleXML it declares the VML namespaces, to stand
     * outside a VML drawing.
     */
    public String toXml(boolean enableSoleXML) {
        StringBuilder b = new StringBuilder("<").append(VmlTagNames.SHAPETYPE).append(' ');
        if (enableSoleXML) {
            b.append("xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" ");
        }
        b.append(buildShapeTypeString()).append('>');
        b.append("<v:stroke joinstyle=\"miter\"/>");
        b.append(getPath() != null ? "<v:path gradientshapeok=\"t\" o:connecttype=\"rect\"/>" : "<v:path o:connecttype=\"rect\"/>");
        return b.append("</").append(VmlTagNames.SHAPETYPE).append('>').toString();
    }
}
