package com.tf.cvcalc.base.util;

/**
 * A base of objects that can be copied with a public clone().
 */
public class CloneableObject implements Cloneable {

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen: this class implements Cloneable, so Object.clone does not throw here.
            throw new IllegalStateException(e);
        }
    }
}
