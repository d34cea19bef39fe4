/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * A shape that is not a group: an auto shape, a line, a text box or a picture frame.
 */
public class SimpleShape extends AbstractShape {
}
