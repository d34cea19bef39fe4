/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

/**
 * An attribute value that refers to a relationship by id; no attribute when the id is null.
 */
public class RelationshipIdValue {

    private final String id;

    public RelationshipIdValue(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
