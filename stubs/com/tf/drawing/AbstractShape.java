/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.util.HashMap;
import java.util.Map;

/**
 * The state every shape keeps: id, type, flags, properties, anchor, client data and text box.
 */
public abstract class AbstractShape implements DrawingShape {

    private int shapeId;
    private int shapeType;
    private int flags;
    private boolean rotateOK = true;
    private DrawingContainer container;
    private final Map<Integer, Object> properties = new HashMap<>();
    private ClientAnchor anchor;
    private Object clientData;
    private ClientTextbox clientTextbox;

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int id) {
        shapeId = id;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int type) {
        shapeType = type;
    }

    public DrawingContainer getContainer() {
        return container;
    }

    public void setContainer(DrawingContainer container) {
        this.container = container;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Whether the shape may be rotated; a shape that may not reports no rotation. */
    public void setRotateOK(boolean rotateOK) {
        this.rotateOK = rotateOK;
    }

    public double getRotation() {
        return rotateOK ? intValue(this, ROTATION, 0) / 65536.0 : 0;
    }

    /** Hidden when the group-shape flags set the hidden bit with its use bit. */
    public boolean isHidden() {
        return (intValue(this, GROUP_SHAPE_FLAGS, 0) & 0x20002) == 0x20002;
    }

    public Object getProperty(int key) {
        return properties.get(key);
    }

    public boolean getBooleanProperty(int key) {
        Object v = properties.get(key);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).intValue() != 0;
    }

    public void setProperty(int key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public ClientAnchor getAnchor() {
        return anchor;
    }

    public void setAnchor(ClientAnchor anchor) {
        this.anchor = anchor;
    }

    public Object getClientData() {
        return clientData;
    }

    public void setClientData(Object clientData) {
        this.clientData = clientData;
    }

    public ClientTextbox getClientTextbox() {
        return clientTextbox;
    }

    public void setClientTextbox(ClientTextbox textbox) {
        clientTextbox = textbox;
    }

    public TextFormat getTextFormat() {
        return new TextFormat(this);
    }

    public FillFormat getFillFormat() {
        return new FillFormat(this);
    }

    public LineFormat getLineFormat() {
        return new LineFormat(this);
    }

    public ShadowFormat getShadowFormat() {
        return new ShadowFormat(this);
    }

    public ShapeProperties getShapeProperties() {
        return new ShapeProperties(this);
    }

    public PictureFormat getPictureFormat() {
        return new PictureFormat(this);
    }

    public Object getDocument() {
        return container == null ? null : container.getDocument();
    }

    /** The property as an int, or the default when it is not a number. */
    static int intValue(ShapeInfo shape, int key, int defaultValue) {
        Object v = shape.getProperty(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    /** The 16.16 fixed-point property as a number, or the default. */
    static double fixedValue(ShapeInfo shape, int key, double defaultValue) {
        Object v = shape.getProperty(key);
        return v instanceof Number ? ((Number) v).intValue() / 65536.0 : defaultValue;
    }

    /** The property as a string, or null. */
    static String stringValue(ShapeInfo shape, int key) {
        Object v = shape.getProperty(key);
        return v == null ? null : v.toString();
    }
}
