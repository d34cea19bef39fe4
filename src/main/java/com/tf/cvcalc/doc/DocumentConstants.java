package com.tf.cvcalc.doc;

/**
 * The constants of the document model; record readers implement it.
 */
public interface DocumentConstants {
}
