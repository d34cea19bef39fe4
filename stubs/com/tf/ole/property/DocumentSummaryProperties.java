/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.property;

/**
 * The document summary properties that the extended properties of a package carry.
 */
public interface DocumentSummaryProperties {

    String getCompany();

    String getManager();

    /** The number of multimedia clips; 0 if not set. */
    int getMultimediaClipCount();
}
