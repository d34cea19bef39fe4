/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * A shape of a drawing. Its look is kept as properties by key, most of them numbered as in the
 * Office drawing format (MS-ODRAW): 16.16 fixed-point numbers, colours as OfficeArt colour
 * values, lengths in EMU. The formats ({@link FillFormat}, {@link LineFormat} …) read them.
 */
public interface DrawingShape extends ShapeInfo {

    /** Shape flag: the shape is an embedded (OLE) object. */
    int OLE_SHAPE = 0x10;
    /** Shape flag: mirrored horizontally. */
    int FLIP_H = 0x40;
    /** Shape flag: mirrored vertically. */
    int FLIP_V = 0x80;

    /** Property: rotation in degrees, 16.16 fixed point. */
    int ROTATION = 4;
    /** Properties: the adjust values of the geometry, in its 21600 coordinate space. */
    int[] ADJUST_KEYS = {327, 328, 329, 330, 331, 332, 333, 334, 335, 336};
    /** Property: group-shape flags; bit 0x2 hides the shape, read only with its use bit 0x20000. */
    int GROUP_SHAPE_FLAGS = 959;
    /** Property: the shape's name. */
    int NAME = 896;
    /** Property: the shape's alternative text. */
    int DESCRIPTION = 897;
    /** Property (Boolean): the VML writer defines the shape's type with a v:shapetype. */
    int USE_SHAPE_TYPE = 0x10001;
    /** Property ({@link ShapeConnection}): the shapes a connector joins. */
    int CONNECTION = 0x10002;

    int getShapeId();

    void setShapeId(int id);

    void setShapeType(int type);

    /** The drawing or group that holds the shape. */
    DrawingContainer getContainer();

    void setContainer(DrawingContainer container);

    /** True if the shape flag (see the constants) is set. */
    boolean hasFlag(int flag);

    void setFlags(int flags);

    /** The rotation in degrees, clockwise; 0 for a shape that does not rotate. */
    double getRotation();

    boolean isHidden();

    /** True if the property is Boolean.TRUE or a non-zero number. */
    boolean getBooleanProperty(int key);

    /** Sets a property; null removes it. */
    void setProperty(int key, Object value);

    ClientAnchor getAnchor();

    void setAnchor(ClientAnchor anchor);

    void setClientData(Object clientData);

    ClientTextbox getClientTextbox();

    void setClientTextbox(ClientTextbox textbox);

    TextFormat getTextFormat();

    FillFormat getFillFormat();

    LineFormat getLineFormat();

    ShadowFormat getShadowFormat();

    ShapeProperties getShapeProperties();

    PictureFormat getPictureFormat();

    /** The document of the drawing that holds the shape, or null. */
    Object getDocument();
}
