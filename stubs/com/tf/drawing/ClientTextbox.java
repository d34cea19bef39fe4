/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * The text a shape shows, kept by the host program (for a sheet: text and font runs).
 */
public interface ClientTextbox {
}
