package com.tf.cvcalc.ctrl.filter.xml;

/**
 * Marks the writers whose elements carry attributes; the writers are static and share no member through it.
 */
public interface XmlSupport {
}
