/*
 * Holds an immutable gradient fill, either a linear one with its angle or a path one with four
 * edge distances. Every field is fixed at construction. Equality and hashing both use all six
 * fields, so two fills built from the same arguments are interchangeable as keys.
 */
package com.tf.cvcalc.base.format;

/**
 * A gradient fill: linear at an angle, or a path gradient spreading from a rectangle given by
 * its distances (0 to 1) from the cell's edges.
 */
public class GradientFill {

    private final boolean linear;
    private final double degree;
    private final double fillToLeft;
    private final double fillToRight;
    private final double fillToTop;
    private final double fillToBottom;

    public GradientFill(boolean linear, double degree, double fillToLeft, double fillToRight,
            double fillToTop, double fillToBottom) {
        this.linear = linear;
        this.degree = degree;
        this.fillToLeft = fillToLeft;
        this.fillToRight = fillToRight;
        this.fillToTop = fillToTop;
        this.fillToBottom = fillToBottom;
    }

    public boolean isLinear() {
        return linear;
    }

    public double getDegree() {
        return degree;
    }

    public double getFillToLeft() {
        return fillToLeft;
    }

    public double getFillToRight() {
        return fillToRight;
    }

    public double getFillToTop() {
        return fillToTop;
    }

    public double getFillToBottom() {
        return fillToBottom;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test makes null give false, and it lets a subclass instance compare
        // equal.
        if (!(o instanceof GradientFill)) {
            return false;
        }
        GradientFill g = (GradientFill) o;
        // The doubles are compared with ==, so two fills are equal only when every number matches
        // exactly, with no tolerance.
        return g.linear == linear && g.degree == degree && g.fillToLeft == fillToLeft
                && g.fillToRight == fillToRight && g.fillToTop == fillToTop
                && g.fillToBottom == fillToBottom;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(linear, degree, fillToLeft, fillToRight, fillToTop,
                fillToBottom);
    }
}
