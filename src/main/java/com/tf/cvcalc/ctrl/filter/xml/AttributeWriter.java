package com.tf.cvcalc.ctrl.filter.xml;

/**
 * Marks the writers that fill the attributes of their element; the writers are static and share no member through it.
 */
public interface AttributeWriter {
}
