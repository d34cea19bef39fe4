/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.types;

/**
 * Whether the target of a relationship is a part of the package or outside it.
 */
public enum ST_TargetMode {
    Internal, External
}
