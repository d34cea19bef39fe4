/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.exceptions;

/**
 * A package, part or relationship of an Open XML (OPC) package is not valid.
 */
public class OpenXmlException extends Exception {

    public OpenXmlException(String message) {
        super(message);
    }
}
