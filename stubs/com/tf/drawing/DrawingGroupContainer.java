/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The document that holds the drawing group its drawings share.
 */
public interface DrawingGroupContainer {

    DrawingGroup getDrawingGroup();

    /** Where the drawings' records lie in the file the document was read from, or null. */
    RecordLocator getRecordLocator();
}
