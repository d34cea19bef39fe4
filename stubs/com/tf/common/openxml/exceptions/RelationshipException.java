/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.exceptions;

/**
 * A relationship cannot be added, e.g. because its id is already taken.
 */
public class RelationshipException extends OpenXmlException {

    public RelationshipException(String message) {
        super(message);
    }
}
