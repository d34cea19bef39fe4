/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.debug;

/**
 * A category of log messages; each names the java.util.logging logger its messages go to.
 */
public final class DebugCategory {

    /** Messages of the spreadsheet filters. */
    public static final DebugCategory CALC = new DebugCategory("com.tf.calc");

    private final String name;

    private DebugCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
