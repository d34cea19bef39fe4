/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

/**
 * Where the host program places a shape: cells of a sheet, a part of a chart, a fraction of a
 * group. The host's classes implement it.
 */
public interface ClientAnchor {
}
