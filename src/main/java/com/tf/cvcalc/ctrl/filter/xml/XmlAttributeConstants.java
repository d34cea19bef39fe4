package com.tf.cvcalc.ctrl.filter.xml;

/**
 * Marks the writers that build attribute lists; the writers are static and share no member through it.
 */
public interface XmlAttributeConstants {
}
