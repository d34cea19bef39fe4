/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The formula of a shape guide: an operator and its arguments.
 */
public class GuideFormula {

    private FormulaOperator operator;
    private final List<FormulaArgument> arguments = new ArrayList<>();

    public void setOperator(FormulaOperator operator) {
        this.operator = operator;
    }

    public void addArgument(FormulaArgument argument) {
        arguments.add(argument);
    }

    /** The fmla text, such as "val 50000". */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(operator.getName());
        for (FormulaArgument a : arguments) {
            b.append(' ').append(a);
        }
        return b.toString();
    }
}
