/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

/**
 * A named guide of a geometry (a:gd), such as an adjust value.
 */
public class ShapeGuide {

    private String name;
    private GuideFormula formula;

    public void setName(String name) {
        this.name = name;
    }

    public void setFormula(GuideFormula formula) {
        this.formula = formula;
    }

    public String toXml() {
        return "<a:gd name=\"" + name + "\" fmla=\"" + formula + "\"/>";
    }
}
