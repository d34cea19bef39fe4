/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * Where the records of a drawing lie in the file it was read from.
 */
public interface RecordLocator {

    long getOffset(DrawingContainer drawing);

    int getLength(DrawingContainer drawing);
}
