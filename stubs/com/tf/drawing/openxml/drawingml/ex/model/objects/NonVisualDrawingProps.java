/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.model.objects;

/**
 * The non-visual properties of a drawing object (cNvPr): id, name and description.
 */
public class NonVisualDrawingProps {

    private final ValueHolder id;
    private final String name;
    private final String description;

    public NonVisualDrawingProps(int id, String name, String description) {
        this.id = () -> id;
        this.name = name;
        this.description = description;
    }

    public ValueHolder getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
