/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.util.HashMap;

/**
 * The properties of a drawing as a whole, by key.
 */
public class DrawingProperties extends HashMap<Integer, Object> {
}
