/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * What a drawing model reads from the shape it describes.
 */
public interface ShapeInfo {

    /** The shape type, as the Office drawing format numbers it (1 rectangle, 75 picture frame …). */
    int getShapeType();

    /** The value of the property with the key, or null when the shape does not set it. */
    Object getProperty(int key);

    /** What the host program keeps with the shape (for a sheet: its cell position), or null. */
    Object getClientData();
}
