/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

/**
 * An operator of a shape guide formula.
 */
public enum FormulaOperator {
    /** The value of its one argument. */
    VAL("val");

    private final String name;

    FormulaOperator(String name) {
        this.name = name;
    }

    /** The name written in fmla. */
    public String getName() {
        return name;
    }
}
