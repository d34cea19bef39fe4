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
