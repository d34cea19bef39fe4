/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.exceptions;

/**
 * A part of a package cannot be written.
 */
public class PartWriteException extends OpenXmlException {

    public PartWriteException(String message) {
        super(message);
    }
}
